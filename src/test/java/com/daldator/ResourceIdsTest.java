/*
 * Checks, both ways, that the resource ids in aapt's public output file under the build directory
 * match the int fields of the R class. Each public entry is read, with dots in its name turned
 * into underscores as in R's field names. An entry is recorded when its id differs from R's field,
 * or when R gives that id to another name. The test passes only when nothing was recorded and at
 * least one entry was read.
 */
package com.daldator;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.lorvenia.R;

/** The ids that aapt gave the resources (its -P output) are those of the committed com.lorvenia.R, both ways. */
public class ResourceIdsTest {

	@Test
	public void aaptIdsAreThoseOfR() throws Exception {
		// The directory comes from the build.dir system property, or target when it is unset.
		String out = new String(Files.readAllBytes(new File(System.getProperty("build.dir", "target"), "aapt/public-out.xml").toPath()), "UTF-8");
		Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"([^\"]+)\" id=\"(0x[0-9a-f]+)\"").matcher(out);
		Map<String, Integer> r = new HashMap<String, Integer>();
		Map<Integer, String> byId = new HashMap<Integer, String>();
		for (Class<?> c : R.class.getClasses()) {
			// styleable holds int arrays and index constants rather than resource ids, so it is
			// skipped.
			if (c.getSimpleName().equals("styleable")) continue;
			for (Field f : c.getFields()) {
				String key = c.getSimpleName() + "/" + f.getName();
				r.put(key, f.getInt(null));
				byId.put(f.getInt(null), key);
			}
		}
		Map<String, String> wrong = new TreeMap<String, String>();
		int n = 0;
		while (m.find()) {
			n++;
			String key = m.group(1) + "/" + m.group(2).replace('.', '_');
			int id = Integer.decode(m.group(3));
			// A name that R lacks yields null from r.get, which never equals the id, so it is
			// recorded as a mismatch too.
			if (!Integer.valueOf(id).equals(r.get(key))) wrong.put(key, "aapt " + m.group(3) + ", R " + r.get(key));
			if (byId.containsKey(id) && !byId.get(id).equals(key)) wrong.put(byId.get(id), "its id went to " + key);
		}
		assertEquals(new TreeMap<String, String>(), wrong);
		// Without this, an empty or unmatched file would pass the equality check with nothing
		// compared.
		org.junit.Assert.assertTrue(n > 0);
	}
}
