/*
 * Checks that writing capture metadata into a JPEG sets the EXIF software and description tags and
 * still leaves a hash, appended after the image, as the final bytes of the output. It builds a
 * minimal JPEG from raw bytes, adds the hex SHA-256 of "abc", writes the metadata, then reads the
 * tags back with android's ExifInterface.
 */
package com.zenratro.metadata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.ExifInterface;

import com.zenratro.metadata.entities.ArtifactClass;
import com.zenratro.metadata.entities.IntegrityCalculation;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExifMetadataIOTest {

    /** A JPEG's markers: start, JFIF header, start of scan with one data byte, end. */
    private static final byte[] JPEG = {
            (byte) 0xFF, (byte) 0xD8,
            (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1, 0, 0,
            (byte) 0xFF, (byte) 0xDA, 0, 8, 1, 1, 0, 0, 63, 0, 42,
            (byte) 0xFF, (byte) 0xD9};

    @Test
    public void tagsAreWrittenAndTheAppendedHashKept() throws Exception {
        byte[] hash = IntegrityCalculation.hashString("abc".getBytes(StandardCharsets.UTF_8), "SHA-256");
        // hashString returns lowercase hex as ASCII text, so the hash is 64 bytes rather than the
        // 32 of the raw digest.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                new String(hash, StandardCharsets.US_ASCII));
        // copyOf pads the end with zeros, and the arraycopy then fills that space with the hash,
        // after the end marker.
        byte[] hashed = Arrays.copyOf(JPEG, JPEG.length + hash.length);
        System.arraycopy(hash, 0, hashed, JPEG.length, hash.length);

        // The version string appears in the Software tag after "DocumentCapture ", and
        // DOCUMENT_REVERSE becomes "document/reverse"; the QR list is not checked here.
        byte[] written = ExifMetadataIO.writeDocumentCaptureMetadata(RuntimeEnvironment.getApplication(),
                "4.22.0", hashed, Arrays.asList("QR:1", "QR:2"), ArtifactClass.DOCUMENT_REVERSE);

        ExifInterface exif = new ExifInterface(new ByteArrayInputStream(written));
        assertEquals("DocumentCapture 4.22.0", exif.getAttribute(ExifInterface.TAG_SOFTWARE));
        assertEquals("document/reverse", exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION));
        // The last 64 bytes must still be the hash, so the EXIF data has to go ahead of it rather
        // than after it.
        assertArrayEquals(hash, Arrays.copyOfRange(written, written.length - hash.length, written.length));
    }
}
