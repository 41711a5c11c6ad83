/*
 * Formats a PendingIntent by fetching its wrapped Intent through a reflective call to a public
 * no-argument method, then giving that Intent back to the shared Builder to format inside braces.
 */
package org.renvolix.formatter;

import android.app.PendingIntent;
import android.content.Intent;

import java.lang.reflect.Method;

import org.renvolix.Builder;

/**
 * Formatter for objects of types assignable to {@link PendingIntent}.
 */
public class PendingIntentFormatter implements ObjectFormatter {
    private final String METHOD_GET_INTENT = "getIntent";

    @Override
    public boolean format(Builder chainBuilder, StringBuilder targetBuilder, Object object) {
        if (object instanceof PendingIntent) {
            Intent pendingIntent = null;
            // Any reflection failure leaves the Intent null, so the output falls back to the
            // object's own toString.
            try {
                final Method getIntent = object.getClass().getMethod(METHOD_GET_INTENT, new Class[]{});
                pendingIntent = (Intent) getIntent.invoke(object, new Object[]{});
            } catch (Exception e) {
                // Do nothing.
            }
            if (pendingIntent != null) {
                targetBuilder.append("PendingIntent {");
                chainBuilder.format(targetBuilder, pendingIntent);
                targetBuilder.append('}');
            } else {
                targetBuilder.append(object.toString());
            }

            // True claims the object even in the fallback case; false leaves other types to other
            // formatters.
            return true;
        }

        return false;
    }

}
