/*
 * Describes a payload that can be copied to a channel or output stream, read as an input stream,
 * measured, checked for content and released with destroy.
 */
package ru.vellanix.proximabox.screens.player.debug.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;

public interface Data {

    void transferTo(WritableByteChannel outChannel) throws IOException;

    void writeTo(OutputStream out) throws IOException;

    InputStream openInputStream() throws IOException, NullPointerException;

    long getLength();

    boolean isExist();

    void destroy();

}
