/*
 * Drives the shared IFile from FsEngine through write, append and read in a temporary folder, then
 * a rewrite, the failure cases and a recursive directory removal.
 */
package com.oblerio.yixin.core.fs;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FsEngineTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesAppendsReadsAndRemovesThroughTheSharedFileIO() {
		IFile fs = FsEngine.getInstance().getFileIO();
		assertSame(fs, FsEngine.getInstance().getFileIO());
		String dir = tmp.getRoot() + "/yuge/_cache/a";
		assertTrue(fs.createDirs(dir));
		String path = dir + "/note.txt";

		assertTrue(fs.writeNewFile(path, "血压".getBytes(StandardCharsets.UTF_8)));
		assertTrue(fs.appendFile(path, " 120".getBytes(StandardCharsets.UTF_8)));
		assertEquals("血压 120", new String(fs.readFile(path), StandardCharsets.UTF_8));

		// a rewrite truncates; the UTF-8 variant puts the BOM first
		assertTrue(fs.writeNewFileUtf8(path, "x".getBytes(StandardCharsets.UTF_8)));
		// The three leading bytes are the UTF-8 byte order mark and only x follows, so the earlier
		// content is gone.
		assertArrayEquals(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'x' }, fs.readFile(path));

		// fileExist is false for a directory, and readFile gives null for a missing path.
		assertFalse(fs.fileExist(dir));
		assertNull(fs.readFile(dir + "/missing"));
		assertTrue(fs.removeDir(tmp.getRoot() + "/yuge"));
		assertFalse(new File(path).exists());
		assertFalse(fs.dirExist(dir));
	}
}
