/*
 * Empty class that declares no members or behavior.
 */
package com.htc.media.aggregator;

class MixContentManager$1 {}
