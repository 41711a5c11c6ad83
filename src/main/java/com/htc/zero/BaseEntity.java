package com.htc.zero;

/**
 * Base of the engine's stored entities (weights).
 */
public abstract class BaseEntity {
}
