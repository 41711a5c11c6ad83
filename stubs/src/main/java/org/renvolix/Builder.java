// Stand-in for renvolix (an object-to-text formatter library): Builder, writes an object with the first formatter that takes it.
package org.renvolix;

import android.content.Intent;
import android.os.Bundle;

import org.renvolix.formatter.ObjectFormatter;

import java.util.ArrayList;
import java.util.List;

public class Builder {
    private final List<ObjectFormatter> mFormatters = new ArrayList<ObjectFormatter>();

    public Builder addFormatter(ObjectFormatter formatter) {
        mFormatters.add(formatter);
        return this;
    }

    public void format(StringBuilder target, Object object) {
        for (ObjectFormatter formatter : mFormatters) {
            if (formatter.format(this, target, object)) {
                return;
            }
        }
        if (object instanceof Intent) {
            Intent intent = (Intent) object;
            target.append(intent.toUri(0));
            Bundle extras = intent.getExtras();
            if (extras != null) {
                target.append(" extras {");
                for (String key : extras.keySet()) {
                    target.append(key).append('=');
                    format(target, extras.get(key));
                    target.append(' ');
                }
                target.append('}');
            }
        } else {
            target.append(String.valueOf(object));
        }
    }
}
