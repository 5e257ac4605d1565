/*
 * Finds resource names on the class path and loads the portal's properties file. getResources
 * splits java.class.path by the platform path separator and hands each element either to a
 * recursive directory walk or to a zip scan. It collects the names that fully match the pattern:
 * canonical file paths for directories, entry names for archives. I/O failures during the scan are
 * rethrown as Error. vlxProperties reads rensaza.properties through the context class loader, and
 * the two printing helpers write their results to standard output.
 */
package com.rensaza.portal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class VlxResources{	

    /**
     * Results follow class path order, and a name present in two elements appears twice; for
     * example, "a.jar:classes" on Unix yields a.jar's matches first, then those found under
     * classes.
     */
    public static Collection<String> getResources(final Pattern pattern) {
        final ArrayList<String> retval = new ArrayList<String>();
        final String classPath = System.getProperty("java.class.path", ".");
        final String[] classPathElements = classPath.split(System.getProperty("path.separator"));
        for(final String element : classPathElements){
            retval.addAll(getResources(element, pattern));
        }
        return retval;
    }

    private static Collection<String> getResources(
            final String element,
            final Pattern pattern){
        final ArrayList<String> retval = new ArrayList<String>();
        final File file = new File(element);
        // Anything that is not a directory, including a path that does not exist, is opened as a
        // zip archive, so an unreadable element ends the scan with an Error.
        if(file.isDirectory()){
            retval.addAll(getResourcesFromDirectory(file, pattern));
        } else{
            retval.addAll(getResourcesFromJarFile(file, pattern));
        }
        return retval;
    }

    private static Collection<String> getResourcesFromJarFile(
            final File file,
            final Pattern pattern){
        final ArrayList<String> retval = new ArrayList<String>();
        ZipFile zf;
        try{
            zf = new ZipFile(file);
        } catch(final ZipException e){
            throw new Error(e);
        } catch(final IOException e){
            throw new Error(e);
        }
        final Enumeration e = zf.entries();
        while(e.hasMoreElements()){
            final ZipEntry ze = (ZipEntry) e.nextElement();                        
           
            final String fileName = ze.getName();
            // matches() needs the whole entry name, such as "com/x/a.properties", to fit the
            // pattern, not just a part of it.
            if(pattern.matcher(fileName).matches()){
                retval.add(fileName);
            }                        
        }
        try{
            zf.close();
        } catch(final IOException e1){
            throw new Error(e1);
        }
        return retval;
    }

    private static Collection<String> getResourcesFromDirectory(
            final File directory, final Pattern pattern){
        final ArrayList<String> retval = new ArrayList<String>();
        final File[] fileList = directory.listFiles();
        for(final File file : fileList){
            if(file.isDirectory()){
                retval.addAll(getResourcesFromDirectory(file, pattern));
            } else{
                try{
                    // The absolute canonical path is what gets matched, so a pattern for directory
                    // entries must cover the directory prefix as well.
                    final String fileName = file.getCanonicalPath();                   
                    if(pattern.matcher(fileName).matches()){
                        retval.add(fileName);
                    }
                } catch(final IOException e){
                    throw new Error(e);
                }
            }
        }
        return retval;
    }
    
    public static void main(String args[]) {
    	Properties prop=vlxProperties();
    	System.out.println(prop);    	 
    }
    
	public static Properties vlxProperties(){
	    	String resource="rensaza.properties";
	    	Properties prop=new Properties();
	        String aconf="com/rensaza/portal/resources/"+resource;
	        InputStream astream=null;
	        try {
	        	// The context class loader takes the path as absolute from the class path root,
	        	// without a leading slash.
	        	astream=Thread.currentThread().getContextClassLoader().getResourceAsStream(aconf);
				// If reading fails part way, the stack trace is printed and whatever properties
				// were loaded so far are returned.
				prop.load(astream);
			} catch (IOException e) {
				//If rensaza.properties are malformed we won't fail
				e.printStackTrace();
			}	    	
		finally {	
			VlxIoUtils.closeStream(astream);
		}
	    return prop;
	}
	    
	    

   public static void getResourcesMain(final String[] args){
        Pattern pattern;
        // With no argument every resource name is printed, since ".*" matches any string.
        if(args.length < 1)
            pattern = Pattern.compile(".*");
        else
            pattern = Pattern.compile(args[0]);
        for(final String name : getResources(pattern)){
            System.out.println(name);
        }
   }
   
   public static void resourcesList(String res) {
	    // res is resolved relative to this class's package unless it starts with "/"; the
	    // try-with-resources closes the directory stream after printing.
	    try (Stream<Path> list = Files.list(Paths.get(VlxResources.class.getResource(res).toURI()))) {
	        list.forEach(path -> System.out.println("* " + path));
	    } catch (URISyntaxException  | IOException e) {
	        e.printStackTrace();
	    }
	}
}
