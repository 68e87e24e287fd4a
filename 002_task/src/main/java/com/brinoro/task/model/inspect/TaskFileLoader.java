package com.brinoro.task.model.inspect;

import com.brinoro.task.model.TaskNode;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads all derivates of Task from a zipFile or directory and returns them in a vector.
 * <p/>
 * Also counts all the classes loaded and passing verification and saves them for use by getters.
 */
public class TaskFileLoader
{
  /********************************************************************************************
   *
   *  PUBLIC INTERFACE
   *
   ********************************************************************************************/

  private int classesRead = 1;
  /**
   * Both counters describe only the most recent load call, and each public load method overwrites
   * them.
   */
  private int classesLoaded = 0;

  /**
   * Loads all task classes located in the directory - returns a vector containing the (successfully loaded) task classes.
   */
  public Vector<Class> loadTaskClasses(File directory, boolean recurse)
  {
    // A new checker is used for each call, but its class cache is static and so persists between
    // calls.
    final TaskFileChecker tcl = new TaskFileChecker();
    final Vector<Class> tasks = new Vector<Class>(100);
    classesRead = 0;

    // Interrupting the thread stops the directory scan early. The classes found so far are still
    // returned and counted.
    doLoadClassFiles(directory.getPath(), recurse, tasks, tcl);

    classesLoaded = tasks.size();

    return tasks;
  }

  /**
   * Loads all task classes located in the zip-file - returns a vector containing the (successfully loaded) task classes.
   */
  public Vector<Class> loadTaskClasses(File zipFile)
  {
    final TaskFileChecker tcl = new TaskFileChecker();
    final Vector<Class> tasks = new Vector<Class>(100);
    classesRead = 0;
    try
    {
      final ZipFile zFile = new ZipFile(zipFile);
      ZipEntry entry;
      final Enumeration e = zFile.entries();
      while (e.hasMoreElements())
      {
        entry = (ZipEntry) e.nextElement();
        // Only entries ending in .class are counted. Other entries, including directories, are
        // skipped.
        if (entry.getName().endsWith(".class"))
        {
          classesRead++;
          final Class task = tcl.loadTaskClassFromZipFile(zFile, entry);
          if (task != null)
          {
            tasks.addElement(task);
          }
        }
      }
      // If an IOException is thrown before this point, the zip file is not closed.
      zFile.close();
    }
    catch (IOException e)
    {
      System.out.println(e);
      e.printStackTrace();
      // Returns null rather than an empty vector, so callers must check for null.
      return null;
    }

    classesLoaded = tasks.size();

    return tasks;
  }

  /**
   * Loads a task classes from file.
   */
  public Class loadTaskClass(String file)
  {
    final TaskFileChecker tcl = new TaskFileChecker();
    final Class cla = tcl.loadTaskClassFromFile(new File(file));
    classesRead = 1;
    if (cla != null)
      classesLoaded = 1;

    return cla;
  }

  /**
   * Takes a vector containing task classes as input and returns a vector containing a TaskNode
   * for each class, or null if the input is null or empty.
   */
  public Vector getTaskNodes(Vector classes)
  {
    // Returns null for both null and empty input, never an empty vector.
    if (classes == null || classes.size() <= 0)
      return null;

    final Vector taskInfos = new Vector(classes.size());
    final Enumeration e = classes.elements();
    TaskNode ti;
    while (e.hasMoreElements())
    {
      final Class cls = (Class) e.nextElement();
      final String name = cls.getName();
      // Every node gets the fully qualified class name as both name and class path.
      ti = new TaskNode("", "", name, 1, name);
      taskInfos.addElement(ti);
    }

    return taskInfos;
  }

  /**
   * Returns the number of classes read in the last call to loadTaskClasses()
   */
  public int getNoOfClassesRead()
  {
    return classesRead;
  }

  /**
   * Returns the number of classes read and passing verification in the last call to loadTaskClasses()
   */
  public int getNoOfClassesLoaded()
  {
    return classesLoaded;
  }

  /********************************************************************************************
   *
   *  INTERNAL METHODS
   *
   ********************************************************************************************/

  /**
   * Loads all *.class files from the specified directory and adds the resulting classes to he vector if they are valid.
   */
  private void doLoadClassFiles(String directory,
                                boolean recurse,
                                Vector tasks,
                                TaskFileChecker tcl)
  {
    final File dirFile = new File(directory);

    final String[] files = dirFile.list();
    if (files != null)
    {
      for (int i = 0; i < files.length; i++)
      {
        // Interrupting the thread ends this level only. Outer recursion levels check the flag
        // again on their next file.
        if (Thread.currentThread().isInterrupted())
          return;

        // The path is built by concatenation, so the nested directories reached by recursion
        // produce longer relative paths.
        final String filePath = directory + File.separator + files[i];
        if (files[i].endsWith(".class"))
        {
          classesRead++;
          final Class task = tcl.loadTaskClassFromFile(new File(filePath));
          if (task != null)
            tasks.addElement(task);
        }
        else if (recurse)
        {
          final File tmpDir = new File(filePath);
          if (tmpDir.isDirectory())
            doLoadClassFiles(filePath, recurse, tasks, tcl);
        }
      }
    }
  }

  public static void main(String[] args)
  {
    final TaskFileLoader tl = new TaskFileLoader();
    Vector v = null;
    // The file suffix selects the mode: zip or jar archive, single class file, or directory scan.
    if (args[0].endsWith(".zip") || args[0].endsWith(".jar"))
      v = tl.loadTaskClasses(new File(args[0]));
    else if (args[0].endsWith(".class"))
    {
      System.out.println(tl.loadTaskClass(args[0]));
      System.exit(-1);
    }
    else
    {
      Vector v1 = tl.loadTaskClasses(new File(args[0]), true);
      v = tl.getTaskNodes(v1);
    }
    System.out.println("_______________________");
    final Enumeration e = v.elements();
    while (e.hasMoreElements())
    {
      System.out.println("** " + e.nextElement());
    }
    System.out.println(v.size());
  }


}
