/*
 * Declares an empty class with no fields or methods.
 */
package com.htc.videohighlights;

class ExportNotificationActivity$1
{
}
