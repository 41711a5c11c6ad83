/*
 * Empty package-private class in the picker package, with no members or behavior.
 */
package com.htc.videohighlights.fragment.picker;

class PickerStub {
}
