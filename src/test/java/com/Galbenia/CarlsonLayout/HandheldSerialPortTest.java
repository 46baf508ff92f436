/*
 * Tests HandheldSerialPort's static port life cycle against a temp file whose path is put in the
 * handheld.serialport.path system property: open, read preloaded bytes, write, clear, change the
 * baud rate, close, shut down, and fail cleanly on a missing path. The port state is static, so
 * @After shuts the port down and clears the property, keeping each test from seeing another's port
 * or baud rate.
 */
package com.Galbenia.CarlsonLayout;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The port is a plain file: what one end writes, the reader gets back. */
@RunWith(RobolectricTestRunner.class)
public class HandheldSerialPortTest
{
    private final CarlsonActivity activity = CarlsonActivityTest.launch();

    private File port(String receiverSent) throws Exception
    {
        // createTempFile gives a unique path per call, and the text written into it is what the
        // reader will find waiting.
        File port = File.createTempFile("serialport", ".tty");
        Files.write(port.toPath(), receiverSent.getBytes(StandardCharsets.US_ASCII));
        System.setProperty("handheld.serialport.path", port.getPath());
        return port;
    }

    @After
    public void shutdown()
    {
        HandheldSerialPort.Shutdown();
        System.clearProperty("handheld.serialport.path");
    }

    @Test
    public void talksToReceiver() throws Exception
    {
        File port = port("$GPGGA,1\r\n");
        assertTrue(HandheldSerialPort.open(activity));

        // 10 is the length of "$GPGGA,1\r\n": 8 visible characters plus CR and LF.
        assertEquals(10, HandheldSerialPort.bytesAvailable());
        assertArrayEquals("$GPGGA,1\r\n".getBytes(StandardCharsets.US_ASCII), HandheldSerialPort.read(10));

        byte[] command = "$PASHS,RST\r\n".getBytes(StandardCharsets.US_ASCII);
        assertEquals(command.length, HandheldSerialPort.write(command));
        // The file holds the preloaded text followed by the command, because the port's output
        // stream opens the file in append mode.
        assertEquals("$GPGGA,1\r\n$PASHS,RST\r\n", new String(Files.readAllBytes(port.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void clearBaudRateCloseAndShutdown() throws Exception
    {
        port("waiting bytes");
        assertTrue(HandheldSerialPort.open(activity));
        HandheldSerialPort.clearReadBuffer();
        // clearReadBuffer must discard all 13 bytes of "waiting bytes" so that none remain
        // available.
        assertEquals(0, HandheldSerialPort.bytesAvailable());

        // Setting the rate while the port is open must keep it open; 115200 then survives close,
        // and only Shutdown brings the rate back to 38400.
        HandheldSerialPort.setBaudRate(activity, 115200);
        assertTrue(HandheldSerialPort.isOpen());
        assertEquals(115200, HandheldSerialPort.getBaudRate());

        HandheldSerialPort.close();
        assertFalse(HandheldSerialPort.isOpen());
        assertEquals(115200, HandheldSerialPort.getBaudRate());
        HandheldSerialPort.Shutdown();
        assertEquals(38400, HandheldSerialPort.getBaudRate());
    }

    @Test
    public void missingPortFailsHarmlessly()
    {
        System.setProperty("handheld.serialport.path", "/nonexistent/ttyGNSS");
        // The path does not exist, so open returns false and the recorded stack trace must name
        // that path.
        assertFalse(HandheldSerialPort.open(activity));
        assertTrue(HandheldSerialPort.GetLastStackTrace().contains("/nonexistent/ttyGNSS"));

        // After a failed open, each call returns a sentinel instead of throwing: -1 from write and
        // bytesAvailable, null from read.
        assertEquals(-1, HandheldSerialPort.write(new byte[] {1}));
        assertEquals(-1, HandheldSerialPort.bytesAvailable());
        assertNull(HandheldSerialPort.read(1));
    }
}
