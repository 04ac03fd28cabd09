/*
 * Converts values of one type to an OeModel and back.
 */
package com.taldarex.android.oemap;

import com.taldarex.seene.ndk.OeModel;

public interface TypeAdapter<T> {
    OeModel toOeModel(T value);

    T fromOeModel(OeModel reader);
}
