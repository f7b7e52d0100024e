/*
 * Reads a text file through a FileInputStream, an InputStreamReader with an explicit charset and a
 * BufferedReader. Every read, mark, reset and skip method forwards to the BufferedReader, so they
 * all move one shared position. close releases all three layers.
 */
package com.obmemex.java.io;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public class TextFileReader implements Closeable {
	private FileInputStream ins;
	private InputStreamReader isr;
	private BufferedReader br;

	public String readLine() throws IOException {
		return br.readLine();
	}

	public TextFileReader(String file, String charset)
			throws FileNotFoundException {
		// Charset.forName throws an unchecked exception for an unknown or illegal charset name,
		// before any file is opened.
		this(new File(file), Charset.forName(charset));
	}

	public TextFileReader(File file, Charset charset)
			throws FileNotFoundException {
		ins = new FileInputStream(file);
		isr = new InputStreamReader(ins, charset);
		br = new BufferedReader(isr);
	}

	/**
	 * Reads from the current position to the end, ending every line with "\n": an empty file gives
	 * "" and "a\r\nb" gives "a\nb\n".
	 */
	public String readAll() throws IOException {
		StringBuilder strb = new StringBuilder();
		String line = null;
		while ((line = br.readLine()) != null) {
			strb.append(line + "\n");
		}
		return strb.toString();
	}

	public void mark(int readAheadLimit) throws IOException {
		br.mark(readAheadLimit);
	}

	public boolean markSupported() {
		return br.markSupported();
	}

	public int read() throws IOException {
		return br.read();
	}

	public int read(char[] cbuf, int off, int len) throws IOException {
		return br.read(cbuf, off, len);
	}

	public boolean ready() throws IOException {
		return br.ready();
	}

	public void reset() throws IOException {
		br.reset();
	}

	public long skip(long n) throws IOException {
		return br.skip(n);
	}

	public int read(char[] cbuf) throws IOException {
		return br.read(cbuf);
	}

	public int read(CharBuffer target) throws IOException {
		return br.read(target);
	}

	@Override
	public void close() throws IOException {
		// Closing the BufferedReader already closes the layers beneath it, so the next two calls
		// are repeat closes, which have no further effect.
		br.close();
		isr.close();
		ins.close();
	}
}
