/*
 * Stand-in for Microsoft Outlook, reached through JACOB's ActiveXComponent (built in by the
 * standin profile). "Outlook.Application" gives the application; its MAPI namespace holds the
 * Contacts folder (10), whose contact items are kept from one run to the next in one file,
 * named by the system property outlook.store.
 */
package com.jacob.activeX;

import com.jacob.com.ComFailException;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ActiveXComponent extends Dispatch {

  public ActiveXComponent(String progId) {
    if (!progId.equals("Outlook.Application")) {
      throw new ComFailException("Invalid ProgID: " + progId);
    }
  }

  public Dispatch getObject() {
    return this;
  }

  @Override
  protected Variant invoke(String name, Object[] args) {
    if (name.equals("GetNamespace") && args[0].equals("MAPI")) {
      return new Variant(new Dispatch() {
        @Override
        protected Variant invoke(String name, Object[] args) {
          if (name.equals("GetDefaultFolder") && args[0].equals(10)) {
            // Each GetDefaultFolder call builds a new Items read from the store at that moment.
            // Unlike Outlook, where every view shows the folder's live contents, items saved
            // through one Items object are not seen by another made earlier.
            final Items items = new Items();
            return new Variant(new Dispatch() {
              @Override
              protected Variant invoke(String name, Object[] args) {
                return name.equals("Items") ? new Variant(items) : super.invoke(name, args);
              }
            });
          }
          return super.invoke(name, args);
        }
      });
    }
    return super.invoke(name, args);
  }

  /**
   * The items of the Contacts folder, read from the store when the folder is opened.
   */
  private static class Items extends Dispatch {

    private final File store = new File(System.getProperty("outlook.store", "outlook-contacts.store"));
    private ArrayList<HashMap<String, Object>> contacts = new ArrayList<HashMap<String, Object>>();
    private int next;

    @SuppressWarnings("unchecked")
    Items() {
      if (store.exists()) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(store))) {
          contacts = (ArrayList<HashMap<String, Object>>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
          throw new ComFailException("Cannot read " + store + ": " + e);
        }
      }
    }

    void write() {
      try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(store))) {
        out.writeObject(contacts);
      } catch (IOException e) {
        throw new ComFailException("Cannot write " + store + ": " + e);
      }
    }

    @Override
    protected Variant invoke(String name, Object[] args) {
      if (name.equals("Count")) {
        return new Variant(contacts.size());
      } else if (name.equals("GetFirst") || name.equals("GetNext")) {
        next = name.equals("GetFirst") ? 0 : next + 1;
        return new Variant(next < contacts.size() ? new ContactItem(this, contacts.get(next), true) : null);
      } else if (name.equals("Remove")) {
        contacts.remove(((Number) args[0]).intValue() - 1);
        write();
        return new Variant(null);
      } else if (name.equals("Add")) {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("Class", args.length > 0 && args[0].equals("IPM.DistList") ? 69 : 40);
        return new Variant(new ContactItem(this, properties, false));
      }
      return super.invoke(name, args);
    }
  }

  /**
   * A contact item (Class 40): any property by name, and its attachments, kept by file name;
   * or a distribution list (Class 69, added as "IPM.DistList"), which has no contact properties.
   */
  private static class ContactItem extends Dispatch {

    private final Items items;
    private final HashMap<String, Object> properties;
    private boolean saved;

    ContactItem(Items items, HashMap<String, Object> properties, boolean saved) {
      this.items = items;
      this.properties = properties;
      this.saved = saved;
    }

    @SuppressWarnings("unchecked")
    private LinkedHashMap<String, byte[]> attachments() {
      if (!properties.containsKey("Attachments")) {
        properties.put("Attachments", new LinkedHashMap<String, byte[]>());
      }
      return (LinkedHashMap<String, byte[]>) properties.get("Attachments");
    }

    @Override
    protected void set(String name, Object value) {
      if (value == null) {
        properties.remove(name);
      } else {
        properties.put(name, value);
      }
    }

    @Override
    protected Variant invoke(String name, Object[] args) {
      if (name.equals("Attachments")) {
        final ArrayList<Map.Entry<String, byte[]>> entries = new ArrayList<Map.Entry<String, byte[]>>(attachments().entrySet());
        return new Variant(new Dispatch() {
          @Override
          protected Variant invoke(String name, Object[] args) {
            if (name.equals("Count")) {
              return new Variant(entries.size());
            } else if (name.equals("Item")) {
              Map.Entry<String, byte[]> entry = entries.get(((Number) args[0]).intValue() - 1);
              return new Variant(new Attachment(entry.getKey(), entry.getValue()));
            }
            return super.invoke(name, args);
          }
        });
      } else if (name.equals("AddPicture")) {
        try {
          attachments().put("ContactPicture.jpg", Files.readAllBytes(Paths.get(args[0].toString())));
        } catch (IOException e) {
          throw new ComFailException("Cannot read picture " + args[0] + ": " + e);
        }
        return new Variant(null);
      } else if (name.equals("Save")) {
        if (!saved) {
          items.contacts.add(properties);
          saved = true;
        }
        items.write();
        return new Variant(null);
      }
      Object value = properties.get(name);
      if (value == null && !properties.get("Class").equals(40)) {
        return super.invoke(name, args);
      }
      // Any name never set on a contact item gives an empty string here, whereas Outlook fails a
      // call to a name that ContactItem does not define.
      return new Variant(value == null ? "" : value);
    }
  }

  /**
   * One attachment of a contact item.
   */
  private static class Attachment extends Dispatch {

    private final String fileName;
    private final byte[] bytes;

    Attachment(String fileName, byte[] bytes) {
      this.fileName = fileName;
      this.bytes = bytes;
    }

    @Override
    protected Variant invoke(String name, Object[] args) {
      if (name.equals("FileName")) {
        return new Variant(fileName);
      } else if (name.equals("SaveAsFile")) {
        try {
          Files.write(Paths.get(args[0].toString()), bytes);
        } catch (IOException e) {
          throw new ComFailException("Cannot save " + args[0] + ": " + e);
        }
        return new Variant(null);
      }
      return super.invoke(name, args);
    }
  }
}
