/*
 * Static helpers that read game data from packaged files and write text to local storage. The
 * numeric loaders pull a file in 1000-byte chunks through readChunk and build comma-separated
 * integer tokens one character at a time. The grid loaders fill a fixed width by height array, and
 * the list loaders grow until a "}" token. The CSV side turns semicolon-separated key;value lines
 * into string tables. initCombinedCSV can preload many named tables from one file, so that later
 * loadCSVFile calls with a matching name are answered from memory. Most path-taking methods first
 * drop one leading slash, since libGDX internal paths are relative.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AssetsBundleManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoadResources
{
	//**************************************** CONSTANTS ****************************************************************

    private static final int BUFFER_SIZE = 1000;
	
	//**************************************** MEMBERS ****************************************************************

    private static DictionaryKeyValue<String, DictionaryKeyValue<String, String>> combinedTable = null;

	//**************************************** METHODS ****************************************************************

	public static byte[][] load2DArrayFromFile_returnByte(String file, int width, int height) throws IOException
	{
        // Reads height rows of width comma-separated byte values into array[y][x], row by row.
        // Every value, the last included, must be followed by a comma. Tokens may hold only a sign
        // and digits, because any space or line break is appended to the token and makes
        // Byte.parseByte throw NumberFormatException. Example: width 2, height 2 and the text
        // "1,2,3,4," give {{1,2},{3,4}}.
        if (file.startsWith("/")) 
        {
            file = file.substring(1);
        }
		Debug.print("Loading..." + file, (short) 64);

        byte[][] array = new byte[height][width];
        InputStream fis = Gdx.files.internal(file).read();
		try
		{
		String value = "";
		// Only the first chunk is read here; later chunks replace data as each one is used up.
		byte[] data = readChunk(fis);
        int currentPosition = 0;
        
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				// Read the value until a ',' is reached or data ends, in that case update the cache
				char c;
				do
				{
					c = (char) data[currentPosition++];
					// The refill happens right after a chunk's last byte is taken and before that
					// byte is checked, so a token split across two chunks keeps growing in value
					// across the swap. readChunk returns null once the stream is exhausted, so
					// data is usable only while values remain to be read.
					if (currentPosition >= data.length)
					{
                        data = readChunk(fis);
						currentPosition = 0;
					}
					if (c != ',')
					{
						value += c;
					}
				}
				while (c != ',');
				array[y][x] = Byte.parseByte(value);
				value = "";
			}
		}
		return array;
		}
		finally
		{
			// Closing in finally releases the stream whether parsing returns or throws.
			fis.close();
		}
	}

	public static short[][] load2DArrayFromFile_returnShort(String file, int width, int height) throws IOException
	{
        // Same scan as the byte grid loader, but each token goes through Short.parseShort, so
        // values may range from -32768 to 32767.
        if (file.startsWith("/")) 
        {
            file = file.substring(1);
        }
		Debug.print("Loading..." + file, (short) 64);

        short[][] array = new short[height][width];
        InputStream fis = Gdx.files.internal(file).read();
		try
		{
		String value = "";
        byte[] data = readChunk(fis);
        int currentPosition = 0;
        
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				// Read the value until a ',' is reached or data ends, in that case update the cache
				char c;
				do
				{
					c = (char) data[currentPosition++];
					if (currentPosition >= data.length)
					{
                        data = readChunk(fis);
						currentPosition = 0;
					}
					if (c != ',')
					{
						value += c;
					}
				}
				while (c != ',');
				array[y][x] = Short.parseShort(value);
				value = "";
			}
		}
		return array;
		}
		finally
		{
			fis.close();
		}
	}

    public static byte[] loadArrayFromFile_returnByte(String file) throws IOException
    {
        // Reads an unknown number of comma-separated byte values up to a token that is exactly
        // "}". That terminator also needs a trailing comma, and nothing after it is read. Example:
        // "5,-3,}," returns {5,-3}.
        if (file.startsWith("/")) 
        {
            file = file.substring(1);
        }
        // Starts with BUFFER_SIZE slots; a file of 2500 values grows it twice, to 2000 and then
        // 3000.
        byte[] array = new byte[BUFFER_SIZE];
        Debug.print("Loading..." + file, (short) 64);

        InputStream fis = Gdx.files.internal(file).read();
        try
        {
        String value = "";
        byte[] data = readChunk(fis);
        int currentPosition = 0;
        int i = 0;

        while (true)
        {
            // Read the value until a ',' is reached, in that case update the cache
            char c = (char) data[currentPosition++];
            if (currentPosition >= data.length)
            {
                data = readChunk(fis);
                currentPosition = 0;
            }
            if (c != ',')
            {
                value += c;
            }
            else
            {
                // The terminator is tested before parsing, so "}" never reaches Byte.parseByte.
                if (value.equals("}"))
                {
                    // Copies only the i filled slots, so the result length equals the value count,
                    // not the buffer capacity.
                    byte[] temp = new byte[i];
                    System.arraycopy(array, 0, temp, 0, i);
                    return temp;
                }
                if (i >= array.length)
                {
                    array = expandArray(array, BUFFER_SIZE);
                }
                array[i++] = Byte.parseByte(value);
                value = "";
            }
        }
        }
        finally
        {
            fis.close();
        }
    }

    public static short[] loadArrayFromFile_returnShort(String file) throws IOException
    {
        // Short version of the byte list loader, with the same "}" terminator and growth steps.
        if (file.startsWith("/")) 
        {
            file = file.substring(1);
        }
        short[] array = new short[BUFFER_SIZE];
        Debug.print("Loading..." + file, (short) 64);

        InputStream fis = Gdx.files.internal(file).read();
        try
        {
        String value = "";
        byte[] data = readChunk(fis);
        int currentPosition = 0;
        int i = 0;

        while (true)
        {
            // Read the value until a ',' is reached, in that case update the cache
            char c = (char) data[currentPosition++];
            if (currentPosition >= data.length)
            {
                data = readChunk(fis);
                currentPosition = 0;
            }
            if (c != ',')
            {
                value += c;
            }
            else
            {
                if (value.equals("}"))
                {
                    short[] temp = new short[i];
                    System.arraycopy(array, 0, temp, 0, i);
                    return temp;
                }
                if (i >= array.length)
                {
                    array = expandArray(array, BUFFER_SIZE);
                }
                array[i++] = Short.parseShort(value);
                value = "";
            }
        }
        }
        finally
        {
            fis.close();
        }
    }

    /**
     * Preloads tables from CombinedCSV.csv into combinedTable. A table starts at a line containing
     * "=====###=====", and the second ';' field of the next line names it. Its rows run until a
     * line containing "=====***====="; lines outside such blocks are ignored. If the file cannot
     * be read, combinedTable is left empty instead of an exception being thrown.
     */
    public static void initCombinedCSV()
    {
        combinedTable = new DictionaryKeyValue<String, DictionaryKeyValue<String, String>>();
        String content;
        try
        {
            content = loadFileAsString("CombinedCSV.csv");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            content = "";
        }
        if (content == null)
        {
            content = "";
        }
        // Removing carriage returns lets files with CRLF line endings split on "\n" alone.
        content = content.replace("\r", "");
        content = content.trim();        //In some editor new line causes extra space so need to trim it to handle it
        String[] lines = Utility.splitCustom(content, "\n");
        for (int i = 0; i < lines.length; i++)
        {
            if(lines[i].contains("=====###====="))
            {
                // The pre-increment uses up the name line, so the row loop begins on the line
                // after it.
                String table_name = Utility.split(lines[++i], ";")[1];
                DictionaryKeyValue<String, String> table = new DictionaryKeyValue<String, String>();
                while(true)
                {
                    // i advances before each test, so continue moves on to the next row, and the
                    // outer for loop resumes after the end marker.
                    if(lines[++i].contains("=====***====="))
                    {
                        break;
                    }
                    String l = lines[i];
                    if (l.startsWith("//"))            //Comment row
                    {
                        continue;
                    }
                    String[] row = Utility.split(l, ";");
                    if (row.length > 1)
                    {
                        // Rows with an empty first field are skipped here, unlike in loadCSVFile.
                        if(row[0].equals(""))
                            continue;
                        String key = row[0].trim();
                        String value = row[1].trim();
                        if (value.contains("//")) //If there is "//" remove that text
                        {
                            // Keeps only the text before an inline comment; for example "42 //
                            // speed" stores "42".
                            value = Utility.split(value, "//")[0].trim();
                        }
                        table.put(key, value);
                    }
                }
                combinedTable.put(table_name, table);

            }
        }
    }

	public static DictionaryKeyValue<String, String> loadCSVFile(String file)
	{
        // Uses the preloaded table when initCombinedCSV registered one under exactly this name.
        // Otherwise it parses the file itself: each line with two or more ';' fields maps its
        // first field to its second, further fields are ignored, and lines starting with "//" are
        // skipped.
        if(combinedTable != null && (combinedTable.get(file)) != null)
        {
            return combinedTable.get(file);
        }
        DictionaryKeyValue<String, String> table = new DictionaryKeyValue<String, String>();
        String content;
		try
		{
			content = loadFileAsString(file);
		}
		catch (IOException e)
		{
			Debug.print("Crash on searching for " + file);
			e.printStackTrace();
			content = "";
		}
		// A null result, which loadFileAsString returns for bundled paths, is treated like an
		// empty file, so the method returns an empty table.
		if (content == null)
		{
			content = "";
		}
		content = content.replace("\r", "");
		content = content.trim();		//In some editor new line causes extra space so need to trim it to handle it
		String[] lines = Utility.splitCustom(content, "\n");
		for (String l : lines)
		{
			if (l.startsWith("//"))			//Comment row
			{
				continue;
			}
			String[] row = Utility.split(l, ";");
			if (row.length > 1)
			{
				String key = row[0].trim();
				String value = row[1].trim();
				if (value.contains("//")) //If there is "//" remove that text
				{
					value = Utility.split(value, "//")[0].trim();
				}
				table.put(key, value);
			}
		}
		return table;
	}

	public static boolean isFileExists(String file)
	{
        if (file.startsWith("/")) 
        {
            file = file.substring(1);
        }
        // Existence is judged on the handle that AssetsBundleManager resolves for the path, not
        // directly on internal storage.
        FileHandle handle = AssetsBundleManager.checkAndReturnFileHandle(file);
        return handle.exists();
	}

	public static boolean isFolder(String file)
	{
        if (file.startsWith("/")) 
        {
            file = file.substring(1);
        }
		// True if the path is a directory in either internal assets or local storage.
		return (Gdx.files.internal(file).isDirectory() || Gdx.files.local(file).isDirectory());
	}

	public static String[] getFileList(String folderName)
	{
        if (folderName.startsWith("/")) 
        {
            folderName = folderName.substring(1);
        }
		// The slash is added before listing; the result holds bare file names without the folder
		// prefix.
		if (!folderName.endsWith("/"))
		{
			folderName = folderName + "/";
		}
		FileHandle[] handle = Gdx.files.internal(folderName).list();
		String[] fileList = new String[handle.length];
		for (int i = 0; i < handle.length; i++)
		{
			fileList[i] = handle[i].name();
		}
		return fileList;
	}
    public static String loadFileAsString(String path) throws IOException
    {
        // Reads the whole file into memory chunk by chunk and decodes it with the platform default
        // charset.
        if (path.startsWith("/")) 
        {
            path = path.substring(1);
        }

        if(AssetsBundleManager.checkBundle(path)) 
        {
            // Files inside a bundle are not read here
            return null;
        }
        FileHandle handle = AssetsBundleManager.checkAndReturnFileHandle(path);
        Debug.print("Loading..." + path, (short) 64);
        ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
        InputStream fis = handle.read();
        try
        {
            byte[] data = null;
            // readChunk returns null at end of stream, which ends the loop.
            while ((data = readChunk(fis)) != null)
                fileContent.write(data, 0, data.length);
        }
        finally
        {
            fis.close();
        }
        return new String(fileContent.toByteArray());
    }
    public static void saveFileAsString(String path, String data)
    {
        // Writes to local storage and replaces any existing content, because append is false.
        Gdx.files.local(path).writeString(data, false);
    }

	/**
	 * Returns a new array howMuchToAdd slots longer with the old contents at the front; callers
	 * must keep the returned array.
	 */
	private static byte[] expandArray(byte[] array, int howMuchToAdd)
	{
        // Helper method for the loadArrayFromFile_returnByte() method
		byte[] temp = new byte[array.length + howMuchToAdd];
		System.arraycopy(array, 0, temp, 0, array.length);
		return temp;
	}

	private static short[] expandArray(short[] array, int howMuchToAdd)
	{
        // Helper method for the loadArrayFromFile_returnShort() method
        short[] temp = new short[array.length + howMuchToAdd];
        System.arraycopy(array, 0, temp, 0, array.length);
		return temp;
	}

	private static byte[] readChunk(InputStream stream) throws IOException
	{
		// Returns a new array trimmed to the bytes actually read, at most BUFFER_SIZE, or null
		// when read reports 0 or -1; callers take null as end of data.
		byte[] data = new byte[BUFFER_SIZE];
		int length = stream.read(data, 0, BUFFER_SIZE);
		if (length == 0 || length == -1)
		{
			return null;
		}
		byte[] result = new byte[length];
		System.arraycopy(data, 0, result, 0, length);
		return result;
	}
}
