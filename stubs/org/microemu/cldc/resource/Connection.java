/*
 * Stand-in for the Siemens phone's resource: scheme, which MicroEmulator does not have. The
 * emulator opens scheme X through the class org.microemu.cldc.X.Connection; this one maps
 * "resource:SyroRia\res\name" to the class-path resource /SyroRia/res/name.
 */
package org.microemu.cldc.resource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.InputConnection;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements InputConnection, ConnectionImplementation {
    private byte[] data;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        String path = "/" + name.substring(name.indexOf(':') + 1).replace('\\', '/');
        InputStream in = Connection.class.getResourceAsStream(path);
        if (in == null) {
            throw new ConnectionNotFoundException(name);
        }
        // Read whole, so that a single read gives all it asks for, as on the phone.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        data = out.toByteArray();
        return this;
    }

    public InputStream openInputStream() {
        return new ByteArrayInputStream(data);
    }

    public DataInputStream openDataInputStream() {
        return new DataInputStream(openInputStream());
    }

    public void close() {
    }
}
