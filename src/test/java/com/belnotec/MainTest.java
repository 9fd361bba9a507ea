/*
 * Drives Main end to end through its command-line entry point: export loads a JSON contact file
 * into the Outlook Contacts folder, and import reads the folder back out. Before each test, the
 * outlook.store property is pointed into a new temporary folder, so the folder starts empty and no
 * test sees another's contacts. The run helper captures what Main prints and parses it as the JSON
 * result, whose status, counts and contacts the tests check.
 */
package com.belnotec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.Dispatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

  /**
   * Single quotes are accepted by json-lib. PHOTO is replaced by a real file path before use. The
   * first contact repeats phone types, emails, addresses and urls, so the round trip also checks
   * order; the second has only a name and an email.
   */
  private static final String CONTACTS = "["
      + "{'first_name':'Ana','last_name':'Silva','birthday':'15-03-1980',"
      + "'organization':[{'company':'Acme','title':'Engineer'}],"
      + "'phones':[{'type':'mobile','number':'900'},{'type':'home','number':'111'},{'type':'home','number':'222'},"
      + "{'type':'work','number':'333'},{'type':'work','number':'444'}],"
      + "'emails':[{'address':'ana@example.com'},{'address':'ana@work.example.com'}],"
      + "'addresses':[{'street':'Rua 1','city':'Lisboa','type':'home'},{'city':'Porto','type':'work'}],"
      + "'nicknames':[{'name':'Aninhas'}],'note':['Met at the fair'],"
      + "'dates':[{'date':'01-06-2005','label':'anniversary'}],'im':[{'data':'ana@im.example.com'}],"
      + "'sip':[{'address':'sip:ana@example.com'}],'relations':[{'name':'Rui','type':'partner'}],"
      + "'urls':[{'url':'http://ana.example.com'},{'url':'http://blog.example.com'}],'photo':'PHOTO'},"
      + "{'first_name':'Bruno','emails':[{'address':'bruno@example.com'}]}]";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Before
  public void useOwnStore() {
    System.setProperty("outlook.store", new File(folder.getRoot(), "store").getPath());
  }

  /**
   * System.out is restored in finally even when main throws, and the whole output must parse as
   * one JSON object.
   */
  private JSONObject run(String... args) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true, "UTF8"));
    try {
      Main.main(args);
    } finally {
      System.setOut(out);
    }
    return JSONObject.fromObject(printed.toString("UTF8"));
  }

  private String write(String name, String text) throws Exception {
    File file = new File(folder.getRoot(), name);
    Files.write(file.toPath(), text.getBytes("UTF8"));
    return file.getPath();
  }

  @Test
  public void exportThenImportGivesTheContactsBack() throws Exception {
    byte[] picture = { (byte) 0xff, (byte) 0xd8, 1, 2, 3 };
    File photo = folder.newFile("photo.jpg");
    Files.write(photo.toPath(), picture);
    // Backslashes in a Windows path are doubled so the path stays a valid JSON string.
    String contacts = CONTACTS.replace("PHOTO", photo.getPath().replace("\\", "\\\\"));

    JSONObject exported = run("export", write("contacts.json", contacts));
    assertEquals("success", exported.get("status"));
    // The folder is empty before the first export, so remote is 0.
    assertEquals(0, exported.get("remote"));
    assertEquals(2, exported.get("added"));
    assertFalse(photo.exists());
    // A distribution list is saved straight into the Contacts folder (10), so import must skip
    // items that are not contacts; the expected ids stay 1 and 2.
    Dispatch namespace = Dispatch.call(new ActiveXComponent("Outlook.Application"), "GetNamespace", "MAPI").toDispatch();
    Dispatch items = Dispatch.get(Dispatch.call(namespace, "GetDefaultFolder", 10).toDispatch(), "Items").toDispatch();
    Dispatch.call(Dispatch.call(items, "Add", "IPM.DistList").toDispatch(), "Save");

    String dir = folder.newFolder("pictures").getPath();
    JSONObject imported = run("import", dir);
    assertEquals("success", imported.get("status"));
    // The expected result is the input with photo dropped and id set to position plus one, e.g.
    // Ana gets 1 and Bruno 2.
    JSONArray expected = JSONArray.fromObject(contacts);
    for (int i = 0; i < expected.size(); ++i) {
      expected.getJSONObject(i).remove("photo");
      expected.getJSONObject(i).put("id", i + 1);
    }
    assertEquals(expected, imported.getJSONArray("contacts"));
    // Contact 1's picture must come back byte for byte as 1.jpg in the given folder.
    assertArrayEquals(picture, Files.readAllBytes(new File(dir + "\\" + 1 + ".jpg").toPath()));
  }

  @Test
  public void exportReplacesWhatTheFolderHeld() throws Exception {
    String file = write("contacts.json", "[{'first_name':'Ana'},{'first_name':'Bruno'}]");
    run("export", file);
    JSONObject exported = run("export", write("one.json", "[{'first_name':'Carla'}]"));
    // remote counts what the folder held before this export (2); the import then finds only Carla,
    // so export replaced rather than appended.
    assertEquals(2, exported.get("remote"));
    assertEquals(1, run("import", folder.getRoot().getPath()).getJSONArray("contacts").size());
  }

  @Test
  public void failuresPrintTheirStatus() throws Exception {
    // A fresh store holds no contacts.
    assertEquals("no_contacts", run("import", folder.getRoot().getPath()).get("status"));
    assertEquals("file_not_found", run("export", new File(folder.getRoot(), "none.json").getPath()).get("status"));
    // A top-level object instead of an array is a JSON error.
    assertEquals("json_error", run("export", write("object.json", "{'first_name':'Ana'}")).get("status"));
  }
}
