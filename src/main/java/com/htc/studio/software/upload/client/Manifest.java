/*
 * Declares an empty final class with no members of its own.
 */
package com.htc.studio.software.upload.client;

public final class Manifest {
}
