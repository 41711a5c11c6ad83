// Stand-in for renvolix (an object-to-text formatter library): ObjectFormatter, writes one kind of object.
package org.renvolix.formatter;

import org.renvolix.Builder;

public interface ObjectFormatter {
    /** Writes object into target and returns true when it is of this formatter's kind. */
    boolean format(Builder chainBuilder, StringBuilder target, Object object);
}
