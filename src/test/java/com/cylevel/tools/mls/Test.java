/*
 * JUnit 3 tests for the translator: process runs Main.doStream over an in-memory string and
 * returns its output. The tests check translated samples, rejection of unbalanced markers, the
 * line number named in errors, and the file-based command line path.
 */
package com.cylevel.tools.mls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.textui.TestRunner;

public class Test extends TestCase {

    public Test( ) {
		super("CityTest");
	}
    
	/**
	 * Constructor for Test.
	 * @param arg0
	 */
	public Test(String arg0) {
		super(arg0);
	}

	public static void main(String args[]) {
		
		TestRunner.run(Test.class);
	}
	
	public String process(String in) throws Exception {
		// getBytes and new String use the platform default charset; the samples here are ASCII.
		ByteArrayInputStream bi = new ByteArrayInputStream(in.getBytes());
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// Closing the writer flushes it before the bytes are read back.
		PrintWriter o = new PrintWriter(bo);
        Main.doStream(bi,o);
		o.close();
        byte[] answer = bo.toByteArray();
		return new String(answer);
	}
	
	public void testValid() throws Exception {
		String[] valid = {"out1 out2",
						"out1 {{ in1 }} out2",
						"out1 {{ in1 {{ out1 out 2}} in2 }} out2",
						"{{a\r\nb}}",
						};
		String[] expected = {"out1 out2",
						"out1 \" in1 \" out2",
						"out1 \" in1 \"+ out1 out 2+\" in2 \" out2",
						"\"a\\r\\n\"+\n\"b\"",
						};
		String t;
		System.err.println("Valid");
		for (int i=0; i < valid.length;i++) {
		  
		  String x = valid[i];
		  t = process(x);
		  System.err.println("\t" + i + ": " + x +" " + t + " ");
		  assertEquals(expected[i], t);

		}
		
	}
	
	public void testInvalid() throws Exception {
		// Each sample must throw; assertTrue(false) raises an Error rather than an Exception, so
		// it escapes the catch and fails the test.
		String[] invalid = {"out1 out2 {{",
						"out1 out2 }}",
						"out1 {{ in1 }} out2{{",
						"out1 {{ in1 }} out2}}",
						"out1 {{ {{ in1 {{ out1 out 2}} in2 }} out2",
						"out1 }} {{ in1 {{ out1 out 2}} in2 }} out2",
						};
		String t="";
		System.err.println("Invalid");
		for (int i=0; i < invalid.length;i++) {
		  
		  String x = invalid[i];
		  try {
			t = process(x);
			Assert.assertTrue(false);
		  } catch (Exception e) {
	         System.err.println("\t" + i + ": " + e +x +" " + t + " ");
		  }

		}
		
	}

	public void testErrorLine() throws Exception {
		String[] invalid = {"out1\n{{ in1", "out1\nout2 }}"};
		for (int i=0; i < invalid.length;i++) {
		  try {
			process(invalid[i]);
			fail(invalid[i]);
		  } catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(" at line 2"));
		  }
		}
	}

	public void testMain() throws Exception {
		new File("target/in/sub").mkdirs();
		// The é is written as UTF-8 bytes and the output is read back as UTF-8, so it matches only
		// if the bytes pass through unchanged.
		Files.write(new File("target/in/Hello.mls").toPath(), "class Hello {\n\tString s = {{caf\u00e9 \"x\"\n}};\n}".getBytes("UTF-8"));
		Files.write(new File("target/in/sub/Two.mls").toPath(), "x {{a}}".getBytes("UTF-8"));
		String gen = Files.createTempDirectory(new File("target").toPath(), "gen").toString();
		Main.main(new String[] {"-d", gen, "target/in/Hello.mls", "target/in/sub/Two.mls"});
		// The output keeps the input's relative path beneath the generated directory.
		assertEquals("class Hello {\n\tString s = \"caf\u00e9 \\\"x\\\"\\n\"+\n\"\";\n}",
				new String(Files.readAllBytes(new File(gen, "target/in/Hello.java").toPath()), "UTF-8"));
		assertEquals("x \"a\"", new String(Files.readAllBytes(new File(gen, "target/in/sub/Two.java").toPath()), "UTF-8"));
	}
}
