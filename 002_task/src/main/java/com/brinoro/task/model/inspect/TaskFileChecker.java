package com.brinoro.task.model.inspect;

import com.brinoro.task.api.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads and verifies task classes. Return the task class or null if not OK.
 */
public class TaskFileChecker extends ClassLoader
{
  /**
   * Shared by all instances and keyed by class name, so a name defined once is returned again even
   * from a different file.
   */
  private static Hashtable classes = new Hashtable();
  private String message;
  private File classFile;
  private ZipFile zFile;
  private ZipEntry zEntry;

  /********************************************************************************************
   *
   *  PUBLIC INTERFACE
   *
   ********************************************************************************************/

  /**
   * Loads and inspects a task class located in a zip file - returns the task class or null if not succesfully loaded.
   * This method can be called several times with the same zFile and/or the same ZipEntry,
   * but will not reset any status-vars of the loader-object.
   */
  public Class loadTaskClassFromZipFile(ZipFile zFile, ZipEntry zEntry)
  {
    this.zFile = zFile;
    this.zEntry = zEntry;
    classFile = null;
    return loadTaskClass();
  }

  /**
   * Loads and inspects a task class located in a class file - returns the task class or null if not succesfully loaded.
   * This method can be called several times with the same file,
   * but will not reset any status-vars of the loader-object.
   */
  public Class loadTaskClassFromFile(File file)
  {
    zFile = null;
    zEntry = null;
    classFile = file;
    return loadTaskClass();
  }

  /**
   * Loads and inspects the task class from the currently set class file or zip entry
   * - returns the task class or null if not succesfully loaded.
   */
  public Class loadTaskClass()
  {
    // First defines or looks up the class by a name taken from the path. Then it requires that the
    // system class loader can also find it, and it verifies that system copy rather than the one
    // just defined.
    Class cls = loadClass();
    if (cls != null)
    {
      try
      {
        // Replaces the locally defined class with the classpath copy. If that lookup fails, the
        // task is rejected and the reason is kept for getLastMessage.
        cls = findSystemClass(cls.getName());
      }
      catch (Exception e)
      {
        trace(cls.getName() + " is not in CLASSPATH!");
        message = cls.getName() + " is not in the CLASSPATH!";
        return null;
      }
      if (cls == null)
      {
        return null; // should not happen
      }
      else
      {
        trace(cls.getName() + " is in CLASSPATH");
        if (!Task.class.isAssignableFrom(cls))
        {
          trace(cls.getName() + " is not subclass of task!");
          message = cls.getName() + " is not a subclass of task!";
          return null;
        }
        // Abstract task classes are rejected because they cannot be instantiated.
        if ((cls.getModifiers() & Modifier.ABSTRACT) != 0)
        {
          trace(cls.getName() + " is abstract!");
          message = cls.getName() + " is abstract!";
          return null;
        }
        trace(cls.getName() + " is a subclass of task!");
      }
    }
    return cls;
  }

  public String getLastMessage()
  {
    return message;
  }

  /********************************************************************************************
   *
   *  INTERNAL METHODS
   *
   ********************************************************************************************/

  private Class loadClass()
  {
    // The class name comes from the path itself. Separators become dots and the final extension is
    // dropped, e.g. "a/b/C.class" becomes "a.b.C". For a plain file, the path must therefore be
    // relative to a classpath root for the name to match.
    String name = null;
    if (classFile != null)
      name = classFile.getPath();
    else
      name = zEntry.getName();
    name = name.replace('/', '.');
    name = name.replace('\\', '.');
    final int i = name.lastIndexOf('.');
    if (i != -1)
      name = name.substring(0, i);

    return loadClass(name, false);
  }

  @Override
  public Class loadClass(String name, boolean resolve)
  {
    trace("loadClass: " + name);

    // Order of lookup: this loader's cache first, then the system class loader, and only then the
    // bytes from the current file or entry.
    Class cls = (Class) classes.get(name);
    if (cls != null)
    {
      return cls;
    }

    try
    {
      cls = findSystemClass(name);
      if (cls != null)
      {
        return cls;
      }
    }
    catch (Throwable ignored)
    {
    }

    // we have not yet loaded this class - load it on demand
    try
    {
      final byte[] data = loadClassFromFile();
      if (data == null)
        return null;

      // Passing null as the name lets the name come from the bytes themselves, so the cache key
      // above can differ from the real class name.
      cls = defineClass(null, data, 0, data.length);
      if (resolve)
        resolveClass(cls);
      classes.put(name, cls);
      return cls;
    } catch (Throwable e)
    {
      trace(e + " " + e.getMessage() + " " + name);
      return null;
    }
  }

  private byte[] loadClassFromFile() throws IOException
  {
    if (classFile != null)
    {
      if (!classFile.exists())
        return null;
      final InputStream in = new FileInputStream(classFile);
      try
      {
        // The buffer is sized from the file length, which is cast to int.
        return loadBytesFromStream(in, (int) classFile.length());
      }
      finally
      {
        in.close();
      }
    }
    else
    {
      // The size of a zip entry can be -1 when it is unknown. Creating the buffer would then
      // throw, and the caller catches that and returns null.
      return loadBytesFromStream(zFile.getInputStream(zEntry), (int) zEntry.getSize());
    }
  }

  /**
   * Reads until the buffer is full or the stream ends. On a short read, the tail of the buffer
   * stays zero.
   */
  private byte[] loadBytesFromStream(InputStream in, int length) throws IOException
  {
    int nRead;
    int count = 0;
    byte buf[] = new byte[length];
    while (length > 0 && (nRead = in.read(buf, count, length)) != -1)
    {
      count += nRead;
      length -= nRead;
    }

    return buf;
  }

  private void trace(String msg)
  {
  }
}
