/*
 * Keeps cache entries as one file each in a directory, named createTime, WAVE separator, then a
 * key made of op, version and a suffix. The suffix is an MD5 of condition plus tag, or a
 * zero-padded hex sequence number when there is no condition. writeEntry replaces any file with
 * the same key, writes the data, and then trim evicts the least recently modified files until both
 * the count and size limits hold. get finds a file by key, treats it as absent once its creation
 * time (from the name) is older than maxAge, and otherwise touches its modified time so trim
 * evicts it later. Public methods lock on the instance, while the sequence counter is static and
 * shared by all instances.
 */
package com.dalvomex;

import android.text.TextUtils;

import com.dalvomex.utils.FileHandle;
import com.dalvomex.utils.FileHandles;
import com.dalvomex.utils.FileUtils;
import com.dalvomex.utils.MLUtils.Separator;
import com.dalvomex.utils.Md5;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class FileCache implements IMLCache {

    /**
     * Starts at 0 in each process and is shared by every FileCache; nextSuffix advances it.
     */
    private static int sequence;

    public FileCache(FileHandle dir, int maxSize, int maxCount) {
        if (dir == null) {
            throw new NullPointerException("Cache Directory cannot be null.");
        }
        this.directory = dir.getFile();
        this.maxSize = maxSize;
        this.maxCount = maxCount;
        // File operations go through a synchronized handle, and the directory is created if it is
        // absent.
        this.handle = FileHandles.synchronizedHandle(dir);
        handle.mkDirs();
    }

    public synchronized void clear() {
        handle.deleteChildren();
    }

    public synchronized void remove(Entry entry) {
        String key = entryKey(entry);
        File file = findFile(key);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    public synchronized File writeEntry(Entry entry) {
        String key = entryKey(entry);
        File file = findFile(key);
        if (file != null && file.exists()) {
            file.delete();
        }
        // newFile keeps entry.createTime when it is non-zero, so a rewritten entry can keep its
        // earlier creation time.
        File cacheFile = newFile(key, entry);
        FileHandle cacheHandle = FileHandles.absolute(cacheFile);
        cacheHandle.createNewFile();
        // Null or empty data leaves an empty file.
        if (!TextUtils.isEmpty(entry.data)) {
            cacheHandle.tryWriteString(entry.data);
        }
        // The new file is the newest, so it is evicted last; if it alone exceeds maxSize, every
        // file is removed, this one included.
        trim();
        return cacheFile;
    }

    public synchronized void removeFiles(List<File> files) {
        FileUtils.deleteFiles(files);
    }

    public synchronized List<File> listFiles2(int maxFiles) {
        File[] files = getDirectory().listFiles();
        List<File> firstFiles = new ArrayList<File>();
        if (files == null || files.length <= 0) {
            // Returns null, not an empty list, for an empty or unreadable directory.
            return null;
        }
        // Example: 5 files and maxFiles 3 give the first 3 in listFiles order, which is not sorted
        // by age.
        int fileMaxIndex = files.length < maxFiles ? files.length : maxFiles;
        firstFiles.addAll(Arrays.asList(files).subList(0, fileMaxIndex));
        return firstFiles;
    }

    public synchronized Entry get(Entry entry, long maxAge) {
        String key = entryKey(entry);
        File file = findFile(key);
        if (file == null) {
            entry.data = null;
            return entry;
        }
        Date now = new Date();
        // Example: with maxAge 60000 at time 1,000,000, files created before 940,000 are treated
        // as absent; the stale file itself is not deleted here.
        long fileOldest = now.getTime() - maxAge;
        long fileCreateTime = parseCreateTime(file);
        if (fileCreateTime < fileOldest) {
            entry.data = null;
            return entry;
        }
        /** update last modified time */
    	file.setLastModified(now.getTime());
        FileHandle cacheHandle = FileHandles.absolute(file);
        entry.data = cacheHandle.tryReadString();
        return entry;
    }

    private synchronized long parseCreateTime(File file) {
        String name = file.getName();
        // Takes the name up to the first WAVE separator; a file in the directory not named this
        // way makes parseLong throw.
        String createTime = name.substring(0, name.indexOf(Separator.WAVE.value()));
        return Long.parseLong(createTime);
    }


    private synchronized void trim() {
        File[] files = getDirectory().listFiles();
        if (files == null) {
            return;
        }
        int currentCount = files.length;
        int currentSize = 0;
        for (File f : files) {
            currentSize += f.length();
        }
        // Trimming is skipped only when both limits hold.
        if (currentCount <= maxCount && currentSize <= maxSize) {
            return;
        }
        // Oldest lastModified first, with ties broken by file name so the order is fixed.
        Arrays.sort(files, new Comparator() {
            public int compare(Object o1, Object o2) {
                return compareByAge((File) o1, (File) o2);
            }

            protected int compareByAge(File f1, File f2) {
                int result = compareLong(f1.lastModified(), f2.lastModified());
                if (result != 0) {
                    return result;
                }
                return f1.getName().compareTo(f2.getName());
            }

            protected int compareLong(long i1, long i2) {
                return i1 < i2 ? -1 : (i1 == i2 ? 0 : 1);
            }
        });
        for (File f : files) {
            currentCount--;
            currentSize -= f.length();
            FileUtils.recursiveDelete(f);
            // Stops as soon as both the count and the size fit.
            if (currentCount <= maxCount && currentSize <= maxSize) {
                break;
            }
        }
    }

    private String entryKey(Entry entry) {
        String condition = entry.condition;
        /** no condition: use a unique sequential suffix */
        if (TextUtils.isEmpty(condition)) {
            String key;
            // The sequence starts at 0 each run, so a suffix that an earlier run's file still has
            // is skipped.
            do {
                // Each run's sequence starts at 0 again, so suffixes already used by earlier runs'
                // files are skipped by looping.
                key = entry.op + Separator.WAVE.value() + entry.version + Separator.WAVE.value() + nextSuffix();
            } while (findFile(key) != null);
            return key;
        }
        if (!TextUtils.isEmpty(entry.tag)) {
            // Appending the tag before hashing means the same condition with different tags maps
            // to different files.
            condition = condition + entry.tag;
        }
        return entry.op + Separator.WAVE.value() + entry.version + Separator.WAVE.value() + Md5.encode(condition);
    }

    private synchronized String nextSuffix() {
        // Example: sequence 26 gives "1a", which is padded to "0000001a".
        String id = Integer.toHexString(sequence++);
        if (id.length() < 8) {
            char[] prefix = new char[8 - id.length()];
            Arrays.fill(prefix, '0');
            id = new String(prefix) + id;
        }
        return id;
    }

    /**
     * file name: create time, key
     */
    private synchronized File newFile(String key, Entry entry) {
        if (entry.createTime == 0) {
            entry.createTime = new Date().getTime();
        }
        String name = entry.createTime + Separator.WAVE.value() + key;
        return new File(getDirectory(), name);
    }

    private synchronized File findFile(final String key) {
        // Names are createTime plus WAVE plus key, so matching on WAVE plus the key ignores the
        // creation time.
        final String suffix = Separator.WAVE.value() + key;
        File[] files = getDirectory().listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(suffix);
            }
        });
        if (files == null || files.length == 0) {
            return null;
        }
        // If more than one file matches, the first in listFiles order is used.
        return files[0];
    }

    private File getDirectory() {
        return directory;
    }

    private final File directory;
    private final int maxSize;
    private final int maxCount;
    private FileHandle handle;
}
