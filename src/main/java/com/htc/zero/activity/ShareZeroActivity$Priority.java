/*
 * Settles slot conflicts: a HIGH entry takes an occupied slot, while a LOW entry goes to the
 * overflow list.
 */
package com.htc.zero.activity;

enum ShareZeroActivity$Priority {
    HIGH, LOW;

}
