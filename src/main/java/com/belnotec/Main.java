/*
 * Moves contacts between Outlook's default contacts folder and JSON, using JACOB to drive Outlook
 * over COM. In "import" mode, every contact item is read through getContact into a JSON object,
 * contact pictures are saved beside it, and the whole result is printed to standard output with a
 * status. In "export" mode, a JSON array is read from a file, every item in the folder is removed,
 * and each element is recreated through setContact. The shared "jsonKey:OutlookProperty" tables
 * and the two date formats drive both directions, so editing one of them changes reading and
 * writing alike.
 */
package com.belnotec;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

/**
 * Holds only static members and no per-run state other than the two shared date formats.
 */
public class Main {

  /**
   * Each entry is "jsonKey:OutlookProperty". split(":") gives the JSON key at index 0 and the COM
   * property name at index 1, so neither part may contain a colon. The same table is read by
   * getContact and written by setContact.
   */
  private static final String[] MAP_PLAIN_DATA = { "first_name:FirstName",
                                                   "middle_name:MiddleName",
                                                   "last_name:LastName",
                                                   "suffix_name:Suffix",
                                                   "prefix_name:Title",
                                                   "full_name:FullName",
                                                   "phonetic_last_name:YomiLastName",
                                                   "phonetic_first_name:YomiFirstName",
                                                   "fburl:InternetFreeBusyAddress" };

  /**
   * Read into a single JSON object that getContact wraps in a one-element "organization" array.
   * setContact writes only that first element back.
   */
  private static final String[] MAP_ORGANIZATION_DATA = { "assistant_name:AssistantName",
                                                          "manager_name:ManagerName",
                                                          "company:CompanyName",
                                                          "office_location:OfficeLocation",
                                                          "title:JobTitle",
                                                          "departament:Department",
                                                          "profession:Profession" };

  /**
   * Each non-empty property becomes a {type, number} entry. Home and business numbers are absent
   * here because each has two properties, and those are handled by position instead.
   */
  private static final String[] MAP_PHONES = { "assistant:AssistantTelephoneNumber",
                                               "pager:PagerNumber",
                                               "tty:TTYTDDTelephoneNumber",
                                               "callback:CallbackTelephoneNumber",
                                               "car:CarTelephoneNumber",
                                               "company_main:CompanyMainTelephoneNumber",
                                               "mobile:MobileTelephoneNumber",
                                               "other:OtherTelephoneNumber",
                                               "main:PrimaryTelephoneNumber",
                                               "radio:RadioTelephoneNumber",
                                               "telex:TelexNumber",
                                               "fax_work:BusinessFaxNumber",
                                               "fax_home:HomeFaxNumber",
                                               "fax_other:OtherFaxNumber" };

  /**
   * Index 0 of each row is the address "type" label and the rest are key:property pairs. Both
   * loops therefore start at index 1.
   */
  private static final String[][] MAP_ADDRESSES = {
      { "home", "pobox:HomeAddressPostOfficeBox",
                "street:HomeAddressStreet",
                "city:HomeAddressCity",
                "region:HomeAddressState",
                "postcode:HomeAddressPostalCode",
                "country:HomeAddressCountry" },
      { "work", "pobox:BusinessAddressPostOfficeBox",
                "street:BusinessAddressStreet",
                "city:BusinessAddressCity",
                "region:BusinessAddressState",
                "postcode:BusinessAddressPostalCode",
                "country:BusinessAddressCountry" },
      { "other", "pobox:OtherAddressPostOfficeBox",
                 "street:OtherAddressStreet",
                 "city:OtherAddressCity",
                 "region:OtherAddressState",
                 "postcode:OtherAddressPostalCode",
                 "country:OtherAddressCountry" },
      { "custom", "pobox:MailingAddressPostOfficeBox",
                  "street:MailingAddressStreet",
                  "city:MailingAddressCity",
                  "region:MailingAddressState",
                  "postcode:MailingAddressPostalCode",
                  "country:MailingAddressCountry" }
                                                };

  /**
   * JSON-side date text, for example "07-03-1990" for 7 March 1990. parse is lenient by default,
   * so out-of-range days roll over rather than fail.
   */
  private static final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
  /**
   * Parses the text form of Outlook date values, for example "Wed Mar 07 00:00:00 CET 1990".
   * Locale.US keeps the English day and month names parseable whatever the system locale is.
   */
  private static final SimpleDateFormat typeFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US);

  /**
   * Reads one Outlook contact into JSON. Every property is fetched as a Variant and turned into
   * text, and empty text means the key is left out entirely. Arrays are added to the result only
   * when they hold at least one entry.
   */
  private static JSONObject getContact(int id, Dispatch outlookContact, String path) {
    JSONObject result = new JSONObject();
    // The loop index from importContacts becomes a 1-based id. That id is both stored in the JSON
    // and used to name the saved picture: index 0 gives id 1 and the file "1.jpg".
    ++id;
    result.put("id", id);
    for ( String map_item : MAP_PLAIN_DATA) {
      String[] item_parts = map_item.split(":");
      String data = Dispatch.get(outlookContact, item_parts[1]).toString();
      // Empty text is treated as "not set", so the output never carries empty-string values for
      // these keys.
      if (! data.isEmpty()) {
        result.put(item_parts[0], data);
      }
    }

    String data = Dispatch.get(outlookContact, "Birthday").toString();
    if (!data.isEmpty()) {
      try {
        // If the text does not match typeFormat, the exception is swallowed and "birthday" is
        // simply omitted.
        Date date = typeFormat.parse(data);
        String dateString = format.format(date);
        result.put("birthday", dateString);
      } catch (Exception e) {
      }
    }

    /**
     * ORGANIZATION
    */
    JSONArray organizations = new JSONArray();
    JSONObject organization = new JSONObject();
    for ( String map_item : MAP_ORGANIZATION_DATA) {
      String[] item_parts = map_item.split(":");
      data = Dispatch.get(outlookContact, item_parts[1]).toString();
      if (!data.isEmpty()) {
        organization.put(item_parts[0], data);
      }
    }
    // The organization object is only wrapped and added when at least one of its fields was
    // non-empty.
    if (!organization.isEmpty()) {
      organizations.add(organization);
      result.put("organization", organizations);
    }

    /**
     * PHONES
    */
    JSONArray phones = new JSONArray();
    for ( String map_item : MAP_PHONES) {
      String[] item_parts = map_item.split(":");
      data = Dispatch.get(outlookContact, item_parts[1]).toString();
      if (! data.isEmpty()) {
        JSONObject phone_entry = new JSONObject();
        phone_entry.put("type", item_parts[0]);
        phone_entry.put("number", data);
        phones.add(phone_entry);
      }
    }

    /**
      * Special case for home and business phones.
      */
    String HomeTelephoneNumber = Dispatch.get(outlookContact, "HomeTelephoneNumber").toString();
    // These four numbers share only two types, "home" and "work". They are appended in the order
    // primary then secondary, and setContact relies on that order by counting occurrences of each
    // type.
    String Home2TelephoneNumber = Dispatch.get(outlookContact, "Home2TelephoneNumber").toString();
    String BusinessTelephoneNumber = Dispatch.get(outlookContact, "BusinessTelephoneNumber").toString();
    String Business2TelephoneNumber = Dispatch.get(outlookContact, "Business2TelephoneNumber").toString();

    if (! HomeTelephoneNumber.isEmpty()) {
      JSONObject phone_entry = new JSONObject();
      phone_entry.put("type", "home");
      phone_entry.put("number", HomeTelephoneNumber);
      phones.add(phone_entry);
    }
    if (! Home2TelephoneNumber.isEmpty()) {
      JSONObject phone_entry = new JSONObject();
      phone_entry.put("type", "home");
      phone_entry.put("number", Home2TelephoneNumber);
      phones.add(phone_entry);
    }
    if (! BusinessTelephoneNumber.isEmpty()) {
      JSONObject phone_entry = new JSONObject();
      phone_entry.put("type", "work");
      phone_entry.put("number", BusinessTelephoneNumber);
      phones.add(phone_entry);
    }
    if (! Business2TelephoneNumber.isEmpty()) {
      JSONObject phone_entry = new JSONObject();
      phone_entry.put("type", "work");
      phone_entry.put("number", Business2TelephoneNumber);
      phones.add(phone_entry);
    }
    if (!phones.isEmpty()) {
      result.put("phones", phones);
    }
    
    /**
      * EMAILS
      */
    JSONArray emails = new JSONArray();
    // Emails are appended in slot order 1 to 3 with no slot recorded. setContact writes them back
    // by position, so if only Email2Address is set it becomes emails[0] and returns as
    // Email1Address.
    data = Dispatch.get(outlookContact, "Email1Address").toString();
    if (! data.isEmpty() ){
      JSONObject email = new JSONObject();
      email.put("address", data);
      emails.add(email);
    }

    data = Dispatch.get(outlookContact, "Email2Address").toString();
    if (! data.isEmpty() ){
      JSONObject email = new JSONObject();
      email.put("address", data);
      emails.add(email);
    }

    data = Dispatch.get(outlookContact, "Email3Address").toString();
    if (! data.isEmpty() ){
      JSONObject email = new JSONObject();
      email.put("address", data);
      emails.add(email);
    }

    if (! emails.isEmpty()) {
      result.put("emails", emails);
    }

    /**
      * ADDRESSES
      */
    JSONArray addresses = new JSONArray();
    for (String[] address_map : MAP_ADDRESSES) {
      // "type" is put only after the fields are checked. Otherwise every address object would be
      // non-empty and all four types would always be emitted.
      JSONObject address_entry = new JSONObject();
      for (int i = 1; i < address_map.length; ++i) {
        String[] item_parts = address_map[i].split(":");
        data = Dispatch.get(outlookContact, item_parts[1]).toString();
        if (!data.isEmpty()) {
          address_entry.put(item_parts[0], data);
        }
      }
      if (!address_entry.isEmpty()) {
        address_entry.put("type", address_map[0]);
        addresses.add(address_entry);
      }
    }
    if (!addresses.isEmpty()) {
      result.put("addresses", addresses);
    }

    /**
      * NICKNAME
    */
    data = Dispatch.get(outlookContact, "NickName").toString();
    if (! data.isEmpty()) {
      // Nickname, note, IM, ISDN and spouse each become a one-element array, matching setContact,
      // which reads only index 0 of each.
      JSONArray nicknames = new JSONArray();
      JSONObject nickname = new JSONObject();
      nickname.put("name", data);
      nicknames.add(nickname);
      result.put("nicknames", nicknames);
    }

    data = Dispatch.get(outlookContact, "Body").toString();
    if (! data.isEmpty()) {
      JSONArray notes = new JSONArray();
      notes.add(data);
      result.put("note", notes);
    }

    // The anniversary goes into "dates" with the label "anniversary", the only label setContact
    // acts on. A parse failure drops it silently.
    data = Dispatch.get(outlookContact, "Anniversary").toString();
    if (!data.isEmpty()) {
      try {
        Date date = typeFormat.parse(data);
        String dateString = format.format(date);
        JSONArray dateArr = new JSONArray();
        JSONObject dateObj = new JSONObject();
        dateObj.put("date", dateString);
        dateObj.put("label", "anniversary");
        dateArr.add(dateObj);
        result.put("dates", dateArr);
      } catch (Exception e) {
      }
    }

    data = Dispatch.get(outlookContact, "IMAddress").toString();
    if (! data.isEmpty()) {
      JSONArray ims = new JSONArray();
      JSONObject im = new JSONObject();
      im.put("data", data);
      ims.add(im);
      result.put("im", ims);
    }

    // The ISDN number is stored under the JSON key "sip", and setContact maps "sip" back to
    // ISDNNumber.
    data = Dispatch.get(outlookContact, "ISDNNumber").toString();
    if (! data.isEmpty()) {
      JSONArray sips = new JSONArray();
      JSONObject sip = new JSONObject();
      sip.put("address", data);
      sips.add(sip);
      result.put("sip", sips);
    }


    data = Dispatch.get(outlookContact, "Spouse").toString();
    if (! data.isEmpty()) {
      JSONArray relations = new JSONArray();
      JSONObject relation = new JSONObject();
      relation.put("name", data);
      relation.put("type", "partner");
      relations.add(relation);
      result.put("relations", relations);
    }

    // URLs are collected in the fixed order WebPage, PersonalHomePage, FTPSite without labels.
    // setContact restores them by position, so an empty WebPage shifts PersonalHomePage into the
    // WebPage slot.
    JSONArray urls = new JSONArray();

    data = Dispatch.get(outlookContact, "WebPage").toString();
    if (!data.isEmpty()) {
      JSONObject url = new JSONObject();
      url.put("url", data);
      urls.add(url);
    }

    data = Dispatch.get(outlookContact, "PersonalHomePage").toString();
    if (!data.isEmpty()) {
      JSONObject url = new JSONObject();
      url.put("url", data);
      urls.add(url);
    }

    data = Dispatch.get(outlookContact, "FTPSite").toString();
    if (!data.isEmpty()) {
      JSONObject url = new JSONObject();
      url.put("url", data);
      urls.add(url);
    }

    if (!urls.isEmpty()) {
      result.put("urls", urls);
    }

    Dispatch attachments = Dispatch.get(outlookContact, "Attachments").toDispatch();
    int countAttachements = Dispatch.call(attachments, "Count").toInt();
    // Only the first attachment is checked, and it is saved only when its file name is exactly
    // "ContactPicture.jpg". It is written to path\<id>.jpg with a backslash separator. The JSON
    // holds no picture field, so the id is the only link to the file.
    if (countAttachements > 0) {
      Dispatch attachment = Dispatch.call(attachments, "Item", new Object[] { 1 }).toDispatch();
      if (Dispatch.get(attachment, "FileName").toString().equals("ContactPicture.jpg")) {
        Dispatch.call(attachment, "SaveAsFile", new Object[] { path + "\\" + id + ".jpg" });
      }
    }

    return result;
  }
  
  /**
   * Import contacts
   */
  @SuppressWarnings("unchecked")
  public static void importContacts(String path) throws UnsupportedEncodingException {
    // Collects the default contacts folder into {"contacts": [...], "status": ...} and prints it
    // whether or not an error occurred. path is the directory that receives the picture files.
    JSONObject root = new JSONObject();
    try {
      // If the JACOB native library cannot be loaded, this throws UnsatisfiedLinkError. That is an
      // Error rather than an Exception, which is why it has its own catch below.
      ActiveXComponent axOutlook = new ActiveXComponent("Outlook.Application");

      JSONArray contacts = new JSONArray();

      Dispatch oOutlook = axOutlook.getObject();

      Dispatch namespace = Dispatch.call(oOutlook, "GetNamespace", new Object[] { "MAPI" }).toDispatch();
      Dispatch contactsFolder = Dispatch.call(namespace, "GetDefaultFolder", new Object[] { 10 }).toDispatch();
      Dispatch colContacts = Dispatch.get(contactsFolder, "Items").toDispatch();
      // The count is read once and bounds the walk. GetFirst and GetNext move the collection's own
      // cursor, so they must be called in this order and exactly once per step.
      Integer count = Dispatch.get(colContacts, "Count").getInt();

      Dispatch contact = Dispatch.get(colContacts, "GetFirst").toDispatch();
      for (int i = 0; i < count; i++) {
        // 40 is olContact: distribution lists and other items have no contact properties
        if (Dispatch.get(contact, "Class").getInt() == 40) {
          // The raw item index is passed rather than a count of added contacts. With items
          // contact, list, contact, the resulting ids are 1 and 3, which keeps the picture names
          // tied to folder position.
          contacts.add(getContact(i, contact, path));
        }
        contact = Dispatch.get(colContacts, "GetNext").toDispatch();
      }
      
      root.put("contacts", contacts);
      // A successful walk that found no contact items is reported as "no_contacts" rather than
      // "success", and "contacts" is still present as an empty array.
      if (contacts.isEmpty()) {
        root.put("status", "no_contacts");
      } else {
        root.put("status", "success");
      }
    } catch (ComFailException e) {
      root.put("status", "com_exception");
      e.printStackTrace();
    } catch (Exception e) {
      root.put("status", "internal_error");
      e.printStackTrace();
    } catch (UnsatisfiedLinkError e) {
      root.put("status", "dll_not_found");
      e.printStackTrace();
    }
    // The output stream is wrapped so the JSON is printed as UTF-8 with autoflush. "UTF8" is a
    // Java alias for UTF-8, and the declared UnsupportedEncodingException comes from this
    // constructor.
    PrintStream ps = new PrintStream(System.out, true, "UTF8");
    ps.print(root.toString());
  }

  /**
   * Read file
   */
  public static String readFileAsString(String filePath) throws IOException {
    // Decodes the whole file as UTF-8, appending up to 1024 chars per read() until read() returns
    // -1.
    StringBuffer fileData = new StringBuffer();
    BufferedReader reader = new BufferedReader(
        new InputStreamReader(new FileInputStream(filePath), "UTF8"));
    char[] buf = new char[1024];
    int numRead=0;
    while((numRead=reader.read(buf)) != -1){
        fileData.append(buf, 0, numRead);
    }
    reader.close();
    return fileData.toString();
  }

  private static void setContact(JSONObject contact, Dispatch colContacts) {
    // A new item is created in the collection, and its fields stay unsaved until the Save call at
    // the end. Scalar fields are written only for keys present in the JSON.
    Dispatch newContact = Dispatch.call(colContacts, "Add" ).getDispatch();
    for ( String map_item : MAP_PLAIN_DATA) {
      String[] item_parts = map_item.split(":");
      if (contact.containsKey(item_parts[0])) {
        Dispatch.put(newContact, item_parts[1], contact.get(item_parts[0]));
      }
    }

    if (contact.containsKey("organization")) {
      JSONArray organizations = contact.getJSONArray("organization");
      // Only the first organization is used. Every mapped property is put, including keys that
      // object does not contain.
      JSONObject organization = organizations.getJSONObject(0);
      for (String map_item : MAP_ORGANIZATION_DATA) {
        String[] item_parts = map_item.split(":");
        Dispatch.put(newContact, item_parts[1], organization.get(item_parts[0]));
      }
    } 

    if (contact.containsKey("phones")) {
      JSONArray phones = contact.getJSONArray("phones");
      // These count how many "home" and "work" entries have been seen. The first goes to the
      // primary property, the second to the "2" property, and a third or later is ignored because
      // no switch case matches it.
      int work = 0;
      int home = 0; 
      for (int i = 0; i < phones.size(); ++i) {
        JSONObject phone = phones.getJSONObject(i);
        // A phone whose type matches a MAP_PHONES key writes that property. A later entry with the
        // same type overwrites the earlier one.
        for (String map_item : MAP_PHONES) {
          String[] item_parts = map_item.split(":");
          if ((phone.get("type") != null) &&
              (phone.get("type").equals(item_parts[0])) ) {
            Dispatch.put(newContact, item_parts[1], phone.get("number"));
          }
        }
        if (phone.get("type") != null) {
          if (phone.get("type").equals("home")) {
            switch (home) {
              case 0:
                Dispatch.put(newContact, "HomeTelephoneNumber", phone.get("number"));
                break;
              case 1:
                Dispatch.put(newContact, "Home2TelephoneNumber", phone.get("number"));
                break;
            }
            ++home;
          }
          if (phone.get("type").equals("work")) {
            switch (work) {
              case 0:
                Dispatch.put(newContact, "BusinessTelephoneNumber", phone.get("number"));
                break;
              case 1:
                Dispatch.put(newContact, "Business2TelephoneNumber", phone.get("number"));
                break;
            }
            ++work;
          }
        }
      }
    }
    if (contact.containsKey("emails")) {
      JSONArray emails = contact.getJSONArray("emails");
      // At most three emails are written, with index i going to Email(i+1)Address. For example,
      // emails[2] becomes Email3Address.
      for (int i = 0; (i < emails.size()) && (i < 3); ++i) {
        JSONObject email = emails.getJSONObject(i);
        String item_map = "Email" + (i+1) + "Address";
        Dispatch.put(newContact, item_map, email.get("address"));
      }
    } 

    if (contact.containsKey("birthday")) {
      try {
        // The birthday is expected as dd-MM-yyyy and passed to COM as a java.util.Date.
        // Unparseable text leaves Birthday unset without an error.
        Date date = format.parse(contact.get("birthday").toString());
        Dispatch.put(newContact, "Birthday", date);
      } catch (Exception e) {
      }
    }

    if (contact.containsKey("addresses")) {
      JSONArray addresses = contact.getJSONArray("addresses");
      for (int i = 0; i < addresses.size(); ++i) {
        JSONObject address = addresses.getJSONObject(i);
        // Every address is checked against all four type rows, and fields are written only where
        // the type label matches. An address with no "type" throws NullPointerException on equals,
        // and that is swallowed, so the address is ignored.
        for (String[] map_item : MAP_ADDRESSES) {
          for ( int it = 1; it < map_item.length; ++it) {
            String[] item_parts = map_item[it].split(":");
            try {
              if ((address.get("type").equals(map_item[0])) && (address.has(item_parts[0]))) {
                Dispatch.put(newContact, item_parts[1], address.get(item_parts[0]));
              }
            } catch (NullPointerException e) {}
          }
        }
      }
    }

    if (contact.containsKey("nicknames")) {
      JSONArray nicknames = contact.getJSONArray("nicknames");
      // Only index 0 is used for nicknames, im, sip and relations, mirroring how getContact builds
      // these arrays.
      JSONObject nickname = nicknames.getJSONObject(0);
      Dispatch.put(newContact, "NickName", nickname.get("name"));
    }

    if (contact.containsKey("note")) {
      JSONArray note = contact.getJSONArray("note");
      Dispatch.put(newContact, "Body", note.getString(0));
    }

    if (contact.containsKey("dates")) {
      JSONArray dates = contact.getJSONArray("dates");
      for (int i = 0; i < dates.size(); ++i) {
        JSONObject date = dates.getJSONObject(i);
        // Only entries labelled "anniversary" are applied. With several such entries, the last
        // parseable one wins.
        if (date.get("label").equals("anniversary")) {
          try {
            Date dateParse = format.parse(date.get("date").toString());
            Dispatch.put(newContact, "Anniversary", dateParse );
          } catch (Exception e) {
          }
        }
      }
    }
    if (contact.containsKey("im")) {
      JSONArray ims = contact.getJSONArray("im");
      JSONObject im = ims.getJSONObject(0);
      Dispatch.put(newContact, "IMAddress", im.get("data"));
    }

    if (contact.containsKey("sip")) {
      JSONArray sips = contact.getJSONArray("sip");
      JSONObject sip = sips.getJSONObject(0);
      Dispatch.put(newContact, "ISDNNumber", sip.get("address"));
    }

    if (contact.containsKey("relations")) {
      JSONArray relations = contact.getJSONArray("relations");
      JSONObject relation = relations.getJSONObject(0);
      // A relation is written only if the first entry has the type "partner". Other relation types
      // and later entries are not used.
      if (relation.get("type").equals("partner")) {
        Dispatch.put(newContact, "Spouse", relation.get("name"));
      }
    }

    if (contact.containsKey("urls")) {
      JSONArray urls = contact.getJSONArray("urls");
      String[] url_fields = { "WebPage", "PersonalHomePage", "FTPSite" };
      // URLs are assigned by position to WebPage, PersonalHomePage and FTPSite, so any beyond the
      // third are dropped.
      for (int i = 0; (i < urls.size()) && (i < url_fields.length); ++i) {
        JSONObject url = urls.getJSONObject(i);
        Dispatch.put(newContact, url_fields[i], url.get("url"));
      }
    }

    if (contact.containsKey("photo")) {
      try {
        // "photo" holds a local file path. The file is deleted only after AddPicture succeeds,
        // because a ComFailException jumps past the deletion, and errors from deleting are
        // swallowed.
        Dispatch.call(newContact, "AddPicture", new Object[] { contact.get("photo").toString() });
        try {
          File file = new File(contact.get("photo").toString());
          file.delete();
        } catch (Exception e) {
        }
      } catch (ComFailException ee) {
      }
    }

    // Save must come after every put, since nothing set on the new item is stored until this call.
    Dispatch.call(newContact, "Save");
  }

  /**
   * Export contacts
   */@SuppressWarnings("unchecked")
   public static void exportContacts (String path) {
     // Replaces the folder's entire contents with the contacts from the JSON file at path, then
     // prints a status with how many items were removed ("remote") and how many were added.
     JSONObject root = new JSONObject();
    try {
      // The file is read and parsed before Outlook is touched, so a missing or malformed file
      // leaves the folder unchanged. FileNotFoundException is caught before its superclass
      // IOException.
      JSONArray jsonContacts = JSONArray.fromObject(readFileAsString(path));
      ActiveXComponent axOutlook = new ActiveXComponent("Outlook.Application");

      Dispatch oOutlook = axOutlook.getObject();

      Dispatch namespace = Dispatch.call(oOutlook, "GetNamespace", new Object[] { "MAPI" }).toDispatch();
      Dispatch contactsFolder = Dispatch.call(namespace, "GetDefaultFolder", new Object[] { 10 }).toDispatch();
      Dispatch colContacts = Dispatch.get(contactsFolder, "Items").toDispatch();

      Integer count = Dispatch.get(colContacts, "Count").getInt();
      Integer countSave = count;
      // Items are removed from the highest 1-based index down, because removing an item shifts the
      // ones after it. With count 3 the removals are 3, 2, 1, and each index is still valid when
      // it is used.
      while (count != 0) {
        Dispatch.call(colContacts, "Remove", new Object[] { count });
        count--;
      }
      for (int i = 0; i < jsonContacts.size() ; ++i){
        // Each element is added and saved one at a time. An exception partway through goes to the
        // catches after the earlier contacts have already been saved.
        setContact( jsonContacts.getJSONObject(i), colContacts);
      }
      root.put("status", "success");
      root.put("remote", countSave);
      root.put("added", jsonContacts.size());

    } catch (FileNotFoundException e) {
      root.put("status", "file_not_found");
      e.printStackTrace();
    } catch (IOException e) {
      root.put("status", "IO_error");
      e.printStackTrace();
    } catch (JSONException e) {
      root.put("status", "json_error");
      e.printStackTrace();
    } catch (ComFailException e) {
      root.put("status", "com_exception");
      e.printStackTrace();
    } catch (Exception e) {
      root.put("status", "internal_error");
      e.printStackTrace();
    } catch (UnsatisfiedLinkError e ) {
      root.put("status", "dll_not_found");
      e.printStackTrace();
    }
    // Unlike importContacts, this prints through System.out in the platform default encoding.
    System.out.print(root.toString());
   }


  /**
   * args[0] selects the mode and args[1] is the path: a picture directory for import, a JSON file
   * for export. Any other mode prints nothing, and fewer than two arguments throw
   * ArrayIndexOutOfBoundsException.
   */
  public static void main( String[] args ) throws IOException {
    if (args[0].equals("import")) {
      importContacts(args[1]);
    } else if (args[0].equals("export")) {
      exportContacts(args[1]);
    }
  }
}
