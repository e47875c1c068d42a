/*
 * Translates text in which {{...}} marks literal data into Java source: text outside the markers
 * is copied unchanged, text inside becomes a double-quoted string literal, and a {{...}} nested
 * inside data switches back to code, spliced in with string concatenation. doCode and doData call
 * each other recursively over one shared pushback stream and writer. A shared nesting counter
 * detects a closing marker with nothing open. main runs doStream once for each input file named on
 * the command line.
 */
package com.cylevel.tools.mls;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.util.Enumeration;
import java.util.Vector;

public class Main {
	/**
	 * fileName and lineNumber only feed error messages.
	 */
	private static String fileName = "";
	private static int lineNumber = 0;
	private static PushbackInputStream in;
	private static PrintWriter out;
	private static final String usage = "Usage: java com.cylevel.tools.mls.Main inputFileName...";
	/**
	 * Counts open levels: 1 inside top-level code, 2 inside data, 3 inside code nested in data,
	 * and so on.
	 */
	private static int nestingLevel = 0;

	private static void doCode() throws Exception {

		nestingLevel++;
		// At end of input this loop just returns; when nested inside data, doData then reads end
		// of input and reports the data as unterminated.
		for (int i; (i = in.read()) != -1;) {
			int i2;

			switch (i) {
			default:
				out.print((char) i);
				break;
			case '\n':
				lineNumber++;
				out.print((char) i);
				break;
			// One byte of lookahead: a lone brace is printed and the next byte pushed back to be
			// rescanned, so "{x" prints '{' and then handles x.
			case '{':
				if ((i2 = in.read()) == '{')
					doData(lineNumber);
				else {
					out.print((char) i);
					if (i2 != -1)
						in.unread(i2);
				}
				break;
			case '}':
				if ((i2 = in.read()) == '}') {
					nestingLevel--;
					// At top level the counter drops from 1 to 0, so }} with nothing open throws;
					// code nested in data drops from 3 to 2 and returns to doData.
					if (nestingLevel <= 1)
						throw new Exception(fileName + ":: Extraneous }} at line " + lineNumber);
					return;
				} else {
					out.print((char) i);
					if (i2 != -1)
						in.unread(i2);
				}
				break;
			}
		}
	}

	/**
	 * line is where the data opened, kept for the unterminated error.
	 */
	private static void doData(int line) throws Exception {
		nestingLevel++;
		out.print("\"");
		for (int i; (i = in.read()) != -1;) {
			int i2;
			switch (i) {
			case '}':
				if ((i2 = in.read()) == '}') {
					nestingLevel--;
					out.print("\"");
					return;
				} else {
					out.print((char) i);
					if (i2 != -1)
						in.unread(i2);
				}
				break;
			case '{':
				if ((i2 = in.read()) == '{') {
					// Closes the literal and concatenates the code, so {{ a {{x}} b }} yields " a
					// "+x+" b ".
					out.print("\"+");
					doCode();
					out.print("+\"");
				} else {
					out.print((char) i);
					if (i2 != -1)
						in.unread(i2);
				}
				break;
			case '\n':
				lineNumber++;
				// Each newline closes the literal with an escaped \n and reopens it on the next
				// output line, so "a\nb" becomes "a\n"+, a line break, then "b".
				out.print("\\n\"+\n\"");
				break;
			case '\r':
				out.print("\\r");
				break;
			case '\\':
				out.print("\\" + (char) i);
				break;
			case '"':
				out.print("\\\"");
				break;
			default:
				out.print((char) i);
			}
		}

		throw new IOException(fileName + ": unterminated {{string}} at line " + line);

	}

	public static void doStream(InputStream stdin, PrintWriter stdout) throws Exception {
		in = new PushbackInputStream(stdin);
		out = stdout;
		lineNumber = 1;
		nestingLevel = 0;
		doCode();
	}

	public static void main(String[] args) {
		try {
			File outDirectory = new File(".");
			Vector v = new Vector();
			for (int i = 0; i < args.length; i++) {
				if (args[i].startsWith("-")) {
					if (args[i].startsWith("-d")) {
						// -d takes the next argument as the output directory, creating it if
						// needed.
						outDirectory = new File(args[++i]);
						if ((!outDirectory.isDirectory()) && (!outDirectory.mkdirs())) {
							System.err.println("Couldn't create " + outDirectory);
							System.exit(-1);
						}
					} else
						System.err.println(usage + "\n \tinvalid switch: " + args[i]);
				} else
					v.addElement(args[i]);
			}
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				fileName = (String) e.nextElement();
				lineNumber = 0;
				File in = new File(fileName);
				BufferedInputStream stdin = null;
				try {
					FileInputStream fis = new FileInputStream(in);
					stdin = new BufferedInputStream(fis);
				} catch (FileNotFoundException fe) {
					System.err.println("Cannot read " + fileName);
					continue;
				}
				// The base name keeps its directory part, so target/in/Hello.mls with -d gen is
				// written to gen/target/in/Hello.java.
				String baseName = fileName.substring(0, fileName.lastIndexOf("."));
				File out = new File(outDirectory, baseName + ".java");
				out.getParentFile().mkdirs();

				FileOutputStream fos = new FileOutputStream(out);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				// Each input byte is read as a char from 0 to 255, and ISO-8859-1 writes it back
				// as the same byte, so UTF-8 input passes through unchanged.
				PrintWriter stdout = new PrintWriter(new OutputStreamWriter(bos, "ISO-8859-1"));
				doStream(stdin, stdout);
				stdin.close();
				stdout.close();
				System.out.println(out);
			}
		} catch (Throwable ee) {
			System.err.println(ee.getMessage());
			ee.printStackTrace();
			System.exit(-1);
		}
	}

}
