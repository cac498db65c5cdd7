/*
 * Checks Tote's key numbering, fallback lookup and both filters, and Copy's overwrite rule. Each
 * test builds its own data, so none depends on another. The copy test works only inside the
 * TemporaryFolder, which JUnit creates before each test and deletes after it.
 */
package com.lanveria;

import static org.junit.Assert.assertEquals;

import com.lanveria.utils.files.copy.Copy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToteTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void starHashKeyTakesTheFirstFreeNumber()
	{
		// "run_1" is already taken, so the first "run_*#" gets 0 and the second skips 0 and 1 to
		// get 2. toString follows insertion order, not numeric order, and the absent "run_3"
		// yields the fallback.
		Tote tote = new Tote().add("run_1", "a").add("run_*#", "b").add("run_*#", "c");
		assertEquals("{run_1=a, run_0=b, run_2=c}", tote.toString());
		assertEquals("fallback", tote.get("run_3", "fallback"));
	}

	@Test
	public void filtersKeepOrderAndMatchingEntries()
	{
		Tote tote = new Tote().add("login_user", "ann").add("other", "x").add("login_pass", "secret");
		assertEquals("{login_user=ann, login_pass=secret}", tote.filter("login").toString());
		assertEquals("{}", tote.filter("none").toString());
		// Values are read two at a time: (url, localhost), (retries, 3), (user, ann). Only url and
		// user contain "u", and the trailing "odd" has no partner, so it is dropped.
		Tote pairs = new Tote().add("name0", "url").add("value0", "http://localhost")
				.add("name1", "retries").add("value1", "3").add("name2", "user").add("value2", "ann").add("name3", "odd");
		assertEquals("{url=http://localhost, user=ann}", pairs.filterKeyValuePair("u").toString());
	}

	@Test
	public void copyMakesFoldersAndKeepsAnExistingTargetWithoutOverwrite() throws Exception
	{
		File source = folder.newFile("source.txt");
		Files.write(source.toPath(), "new".getBytes(StandardCharsets.UTF_8));
		File target = new File(folder.getRoot(), "made/target.txt");
		// The first copy creates the missing "made" folder. With overwrite false, the second copy
		// leaves "old" in place; only overwrite true replaces it.
		new Copy().file(source.getPath()).to(target.getPath(), false);
		assertEquals("new", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
		Files.write(target.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		new Copy().file(source.getPath()).to(target.getPath(), false);
		assertEquals("old", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
		new Copy().file(source.getPath()).to(target.getPath(), true);
		assertEquals("new", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
	}
}
