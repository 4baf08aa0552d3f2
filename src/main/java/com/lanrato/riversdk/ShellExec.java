/*
 * exec starts the shell and writes the command to its stdin. It then reads stdout on the calling
 * thread while a second thread drains stderr, and returns both trimmed along with the exit status.
 * The process is destroyed however exec ends.
 */
package com.lanrato.riversdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs one shell command (through "sh", or "su" when asked for root) and collects its output.
 * Blocks: call it off the main thread. A shell that cannot start gives empty output and exit
 * code -1.
 */
public class ShellExec {

    public static class CommandResult {
        public final int exitCode;
        public final String stdout;
        public final String stderr;

        public CommandResult(int exitCode, String stdout, String stderr) {
            this.exitCode = exitCode;
            this.stdout = stdout;
            this.stderr = stderr;
        }

        @Override
        public String toString() {
            return "CommandResult{exitCode=" + exitCode + ", stdout='" + stdout + "', stderr='" + stderr + "'}";
        }
    }

    public static CommandResult exec(String command, boolean root) {
        Process process = null;
        try {
            process = new ProcessBuilder(root ? "su" : "sh").start();
            try (OutputStream in = process.getOutputStream()) {
                // Adding exit and closing the stream through try-with-resources makes the shell
                // end after the command, so the stdout read below reaches end of stream instead of
                // blocking; the exit status is then that of the command's last step.
                in.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
                in.flush();
            }
            final Process running = process;
            final ByteArrayOutputStream err = new ByteArrayOutputStream();
            // Stderr is drained at the same time so that a full error pipe cannot stall the
            // process while this thread blocks on stdout.
            Thread errReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    copy(running.getErrorStream(), err);
                }
            }, "ShellExec-stderr");
            errReader.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(process.getInputStream(), out);
            int exitCode = process.waitFor();
            // Joining before reading err makes sure every stderr byte is in the buffer.
            errReader.join();
            return new CommandResult(exitCode, out.toString("UTF-8").trim(), err.toString("UTF-8").trim());
        } catch (IOException | InterruptedException e) {
            return new CommandResult(-1, "", "");
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * A read error ends the copy quietly and keeps the bytes gathered so far.
     */
    private static void copy(InputStream in, ByteArrayOutputStream out) {
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ignored) {
            // the process ended
        }
    }
}
