/*
 * Keeps one process-wide connection to the device serial port through the handheldgroup SerialPort
 * library, held in static fields. open powers the device and opens the port at the stored baud
 * rate; write, read and bytesAvailable work only while it is open and return -1 or null otherwise;
 * close and Shutdown release it. Errors in open and the I/O methods are caught and their message
 * kept for GetLastStackTrace.
 */
package com.Galbenia.CarlsonLayout;

import android.content.Context;

import com.handheldgroup.serialport.SerialPort;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class HandheldSerialPort
{
    public static final String TAG = "HandheldSerialPort";
    /**
     * Holds only the latest exception message, not a full trace; close clears it.
     */
    private static String m_lastStackTrace = "";
    /**
     * Baud rate for the next open; it survives close, but Shutdown resets it to 38400.
     */
    private static int m_baud = 38400;

    public static String GetLastStackTrace()
    {
        return m_lastStackTrace;
    }

    public static void Shutdown()
    {
        close();
        m_baud = 38400;
    }

    private static SerialPort m_serialPort;
    private static InputStream  m_reader;
    private static OutputStream m_writer;
    private static File m_port;

    public static boolean open(Context c)
    {
        try
        {
            SerialPort.setDevicePower(c, true);
            SerialPort.setNx6pBackNode("/sys/class/ext_dev/function/pin10_en","1");
            m_port = new File(SerialPort.getSerialPath());
            m_serialPort = new SerialPort(m_port, m_baud, 0);
            m_reader = m_serialPort.getInputStream();
            m_writer = m_serialPort.getOutputStream();
            return true;
        } catch (Exception e) {
            m_lastStackTrace = e.getMessage();
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isOpen()
    {
        // Open state rests on m_serialPort alone; open sets the streams with it and close nulls
        // them with it.
        return m_serialPort != null;
    }

    public static void close()
    {
        if(isOpen()) {
            m_serialPort.close();
            m_serialPort = null;
            m_reader = null;
            m_writer = null;
            m_port = null;
            m_lastStackTrace = "";
        }
    }

    /**
     * Returns data.length when the whole array is written, or -1 when closed or on error.
     */
    public static int write(byte[] data)
    {
        if(!isOpen())
            return -1;
        try {
            m_writer.write(data);
            return data.length;
        } catch (Exception e) {
            m_lastStackTrace = e.getMessage();
            e.printStackTrace();
            return -1;
        }
    }

    public static int bytesAvailable()
    {
        if(!isOpen())
            return -1;
        try {
            return m_reader.available();
        } catch (Exception e) {
            m_lastStackTrace = e.getMessage();
            e.printStackTrace();
            return -1;
        }
    }

    public static byte[] read(int length)
    {
        if(!isOpen())
            return null;
        try
        {
            byte[] buffer = new byte[length];
            // The count returned by read is discarded; if fewer than length bytes arrive, the rest
            // of the buffer stays zero.
            m_reader.read(buffer,0,length);
            return buffer;
        }
        catch (Exception e) {
            m_lastStackTrace = e.getMessage();
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reopens the port so the new rate takes effect; the rate is kept even if the reopen fails,
     * and isOpen then stays false.
     */
    public static void setBaudRate(Context c, int bd)
    {
        if(isOpen())
            close();
        m_baud = bd;
        open(c);
    }

    public static int getBaudRate()
    {
        return m_baud;
    }

    public static void clearReadBuffer()
    {

        try
        {
            if(!isOpen())
                return;
            // Drops only what one read call returns, at most 8024 bytes; any data beyond that
            // stays pending.
            byte[] buffer = new byte[8024];
            m_reader.read(buffer);
        } catch (Exception e) {
            m_lastStackTrace = e.getMessage();
            e.printStackTrace();
        }
    }
}
