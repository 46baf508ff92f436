// Stand-in for the handheld's vendor serial-port library (not served by any registry): only the
// members that HandheldSerialPort calls. The device's power pins do not exist here, so switching
// them does nothing. The port is the path in the system property handheld.serialport.path (a pty,
// or a plain file, which loops what is written back to the reader); the baud rate cannot be set
// on either and is not applied.
package com.handheldgroup.serialport;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort
{
    private final FileInputStream m_input;
    private final FileOutputStream m_output;

    public SerialPort(File device, int baudrate, int flags) throws IOException
    {
        m_input = new FileInputStream(device);
        m_output = new FileOutputStream(device, true);
    }

    public static void setDevicePower(Context c, boolean on)
    {
    }

    public static void setNx6pBackNode(String path, String value)
    {
    }

    public static String getSerialPath()
    {
        return System.getProperty("handheld.serialport.path", "");
    }

    public InputStream getInputStream()
    {
        return m_input;
    }

    public OutputStream getOutputStream()
    {
        return m_output;
    }

    public void close()
    {
        try {
            m_input.close();
            m_output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
