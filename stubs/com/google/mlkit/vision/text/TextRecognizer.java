// Stand-in for ML Kit's TextRecognizer: reads the picture with Debian's tesseract (tesseract-ocr,
// English data), run as a process: the picture goes in as PPM, the words come back as TSV.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TextRecognizer implements AutoCloseable {

    TextRecognizer() {
    }

    /** Reads at once; the task is complete when it is returned. */
    public Task<Text> process(InputImage image) {
        try {
            Process tesseract = new ProcessBuilder("tesseract", "stdin", "stdout", "-l", "eng", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            try (OutputStream in = tesseract.getOutputStream()) {
                in.write(ppm(image));
            }
            // tsv columns: level page block paragraph line word left top width height confidence text
            Map<String, Map<String, List<String>>> blocks = new LinkedHashMap<>();
            try (BufferedReader out = new BufferedReader(new InputStreamReader(tesseract.getInputStream(), StandardCharsets.UTF_8))) {
                out.readLine();
                for (String row; (row = out.readLine()) != null; ) {
                    String[] column = row.split("\t", -1);
                    if (column.length < 12 || !column[0].equals("5") || column[11].isBlank()) continue;
                    blocks.computeIfAbsent(column[2], block -> new LinkedHashMap<>())
                            .computeIfAbsent(column[3] + "." + column[4], line -> new ArrayList<>()).add(column[11]);
                }
            }
            if (tesseract.waitFor() != 0) throw new IllegalStateException("tesseract exited with " + tesseract.exitValue());
            List<Text.TextBlock> textBlocks = new ArrayList<>();
            for (Map<String, List<String>> lines : blocks.values()) {
                List<Text.Line> textLines = new ArrayList<>();
                for (List<String> words : lines.values()) {
                    textLines.add(new Text.Line(String.join(" ", words)));
                }
                textBlocks.add(new Text.TextBlock(textLines));
            }
            return Tasks.forResult(new Text(textBlocks));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static byte[] ppm(InputImage image) {
        ByteArrayOutputStream ppm = new ByteArrayOutputStream();
        ppm.writeBytes(("P6\n" + image.getWidth() + " " + image.getHeight() + "\n255\n").getBytes(StandardCharsets.US_ASCII));
        for (int pixel : image.getPixels()) {
            ppm.write(pixel >> 16);
            ppm.write(pixel >> 8);
            ppm.write(pixel);
        }
        return ppm.toByteArray();
    }

    /** Each reading is a process of its own: nothing is held between them. */
    @Override
    public void close() {
    }
}
