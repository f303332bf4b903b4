/*
 * Checks that MiscTools writes and reads back a file, and that it reports a failed read or write
 * as SecurityException.
 */
package com.security.bssp.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import com.security.bssp.ex.SecurityException;

public class MiscToolsTest {

	@Test
	public void writefileAndReadfile() throws Exception {
		File f = File.createTempFile("misc", ".bin");
		f.deleteOnExit();
		MiscTools.writefile(f.getPath(), "data".getBytes());
		assertArrayEquals("data".getBytes(), MiscTools.readfile(f.getPath()));
		// The parent folder never exists, so both reading and writing this path must fail.
		File missing = new File(f.getPath() + ".none", "x");
		try {
			MiscTools.readfile(missing.getPath());
			fail();
		} catch (SecurityException e) {
		}
		try {
			MiscTools.writefile(missing.getPath(), "data".getBytes());
			fail();
		} catch (SecurityException e) {
		}
	}
}
