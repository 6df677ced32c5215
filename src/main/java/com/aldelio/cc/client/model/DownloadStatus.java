/*
 * Tracks one book download. newInstance copies the book's id, caption, lowercased format, hash and
 * size and builds its download URL, after which increaseDownloadedSize and setResult move the
 * record forward. getProgress turns those fields into a percentage. equals and hashCode treat two
 * statuses as the same record only when both bookId and the stored id match. The class is
 * Serializable, so changes to its fields affect instances that were already serialized.
 */
package com.aldelio.cc.client.model;

import com.aldelio.cc.client.R;
import com.aldelio.cc.client.api.BookApi;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class DownloadStatus implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Download states, each with its own numeric id, separate from ordinal(), and a string
     * resource for its label.
     */
    public enum DownloadResult
    {
        WAIT       (1, R.string.download_result_wait     ),
        DOWNLOADING(2, R.string.download_result_downloading),
        STOP       (3, R.string.download_result_stop       ),
        CANCEL     (4, R.string.download_result_cancel     ),
        COMPLETED  (5, R.string.download_result_completed  ),
        FAILED     (6, R.string.download_result_failed     );

        private final int id;
        private final int textId;

        private DownloadResult(int id, int textId)
        {
            this.id = id;
            this.textId = textId;
        }

        public int getTextId()
        {
            return textId;
        }

        public int getId()
        {
            return id;
        }

        /**
         * Reverse of getId by linear search; an id with no constant, such as 0 or 7, returns null
         * rather than throwing, so callers must check the result.
         */
        public static DownloadResult valueOf(int id)
        {
            for (DownloadResult result : values())
            {
                if (result.id == id)
                {
                    return result;
                }
            }

            return null;
        }
    }

    /**
     * Null until setId assigns it; it is part of equals and hashCode, so changing it while the
     * object sits in a hash set or map makes the entry unreachable there.
     */
    private Long     id           = null;
    private long     userId;
    private BookID   bookId;
    private String   caption;
    private String   extension;
    private URL      url;
    private File     filePath;
    private String   hash;
    private long     size;
    private long     downloadedSize;
    private int      retryCount   = 0;
    /**
     * New statuses start in WAIT with no retries, so getProgress reports 0 until the result
     * changes.
     */
    private DownloadResult result       = DownloadResult.WAIT;
    private String   reason;
    /**
     * Milliseconds since the epoch; newInstance fills it from System.currentTimeMillis.
     */
    private long     startDate;
    /**
     * Boxed so it can stay null while no completion time is set.
     */
    private Long     compleateDate;

    /**
     * book and its format must be non-null, since getFormat().toLowerCase() is called directly.
     * The stored id, userId and filePath stay unset here.
     */
    public static DownloadStatus newInstance(final Book book)
    {
        DownloadStatus downloadStatus = new DownloadStatus();
        downloadStatus.setBookId(book.getId());
        downloadStatus.setCaption(book.getCaption());
        downloadStatus.setExtension(book.getFormat().toLowerCase());
        downloadStatus.setHash(book.getHash());
        downloadStatus.setSize(book.getSize());
        downloadStatus.setStartDate(System.currentTimeMillis());
        // A malformed download URL is swallowed, leaving url null while the other fields are still
        // filled.
        try
        {
            downloadStatus.setUrl(new URL(BookApi.getDownloadUrl(book.getId())));
        }
        catch (MalformedURLException e)
        {
            //NOP
        }

        return downloadStatus;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public BookID getBookId()
    {
        return bookId;
    }

    public void setBookId(BookID bookId)
    {
        this.bookId = bookId;
    }

    public String getCaption()
    {
        return caption;
    }

    public void setCaption(String caption)
    {
        this.caption = caption;
    }

    public String getExtension()
    {
        return extension;
    }

    public void setExtension(String extension)
    {
        this.extension = extension;
    }

    public URL getUrl()
    {
        return url;
    }

    public void setUrl(URL url)
    {
        this.url = url;
    }

    public File getFilePath()
    {
        return filePath;
    }

    public void setFilePath(File filePath)
    {
        this.filePath = filePath;
    }

    public String getHash()
    {
        return hash;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }

    public long getSize()
    {
        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public long getDownloadedSize()
    {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize)
    {
        this.downloadedSize = downloadedSize;
    }

    /**
     * Adds one chunk to the running total; for example, 300 and then 200 bytes added to 0 give
     * 500.
     */
    public void increaseDownloadedSize(long downloadedSize)
    {
        this.downloadedSize += downloadedSize;
    }

    public int getRetryCount()
    {
        return retryCount;
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    public DownloadResult getResult()
    {
        return result;
    }

    public void setResult(DownloadResult result)
    {
        this.result = result;
    }

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public long getStartDate()
    {
        return startDate;
    }

    public void setStartDate(long startDate)
    {
        this.startDate = startDate;
    }

    public Long getCompleateDate()
    {
        return compleateDate;
    }

    public void setCompleateDate(Long compleateDate)
    {
        this.compleateDate = compleateDate;
    }

    /**
     * WAIT and COMPLETED are fixed at 0 and 100; any other state truncates the byte ratio, e.g.
     * 250 of 1000 bytes gives 25. With size 0 the double division yields NaN or Infinity, which
     * the int cast turns into 0 or Integer.MAX_VALUE.
     */
    public int getProgress()
    {
        return (result == DownloadResult.WAIT) ? 0 :
               (result == DownloadResult.COMPLETED) ? 100 : (int)(((double)downloadedSize/size) * 100);
    }

    /**
     * Case-insensitive, so it matches both the lowercased extension from newInstance and any value
     * passed to setExtension.
     */
    public boolean isPDF()
    {
        return "PDF".equalsIgnoreCase(extension);
    }

    /**
     * Uses only bookId and id, the same fields equals compares, so equal objects always hash
     * alike.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((bookId == null) ? 0 : bookId.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());

        return result;
    }

    /**
     * Caption, size, progress and result are ignored; two statuses for the same book whose ids are
     * both null count as equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        else if (obj == null)
        {
            return false;
        }
        else if (getClass() != obj.getClass())
        {
            return false;
        }

        DownloadStatus other = (DownloadStatus) obj;
        if (bookId == null)
        {
            if (other.bookId != null)
            {
                return false;
            }
        }
        else if (!bookId.equals(other.bookId))
        {
            return false;
        }

        if (id == null)
        {
            if (other.id != null)
            {
                return false;
            }
        }
        else if (!id.equals(other.id))
        {
            return false;
        }

        return true;
    }

    /**
     * Reflection lists every field, including url and filePath.
     */
    @Override
    public String toString()
    {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
