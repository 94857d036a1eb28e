/*
 * Stand-in for the app's backend (test code): the pictures of the seed data (doctors, hospitals).
 * A seed entry names a file ("doctor_201.png"); the app gets an absolute URL on this server
 * (/img/seed/<name>) and the server answers it with a small generated PNG, one colour per name.
 */
package com.oblerio.yixin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class SeedImages {
	static final String PATH = "/img/seed/";
	private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();
	private static final int[] PALETTE = { 0x8ec5e6, 0x9fd8b4, 0xf2c48d, 0xe6a3b8, 0xb9a8e6, 0xa8d8d8 };

	private SeedImages() {
	}

	/** The absolute URL of a seed picture, or null when the seed names none. */
	static String url(Request req, String name) {
		if (name == null || name.isBlank()) {
			return null;
		}
		return name.startsWith("http://") ? name : req.baseUrl() + PATH + name;
	}

	/** GET /img/seed/{name}: a 64x64 PNG (a "!..." suffix such as "!feed" is ignored). */
	static Reply serve(Request req) throws IOException {
		String name = req.id("name");
		int bang = name.indexOf('!');
		if (bang >= 0) {
			name = name.substring(0, bang);
		}
		return Reply.raw("image/png", CACHE.computeIfAbsent(name, SeedImages::png));
	}

	/** A 64x64 RGB PNG written by hand: a light background in the name's colour with a white figure. */
	private static byte[] png(String name) {
		int size = 64;
		int bg = PALETTE[Math.floorMod(name.hashCode(), PALETTE.length)];
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0); // filter: none
			for (int x = 0; x < size; x++) {
				int dx = x - 32, dy = y - 22;
				boolean figure = dx * dx + dy * dy < 12 * 12 || (y > 38 && Math.abs(dx) < 20);
				int rgb = figure ? 0xffffff : bg;
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(size);
			d.writeInt(size);
			d.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bit, RGB
			chunk(out, "IHDR", ihdr.toByteArray());
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream def = new DeflaterOutputStream(z)) {
				def.write(raw.toByteArray());
			}
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
