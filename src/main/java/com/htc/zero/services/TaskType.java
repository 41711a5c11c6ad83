/*
 * Kinds of collaboration task a TaskEntry can hold: adding or deleting clips.
 */
package com.htc.zero.services;

enum TaskType {
    ADD_CLIPS, DELETE_CLIPS;
}
