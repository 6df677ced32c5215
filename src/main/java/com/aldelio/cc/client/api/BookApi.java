/*
 * Static client for the server's "/book" endpoints. Each method builds a URL from buildBaseUrl(),
 * creates a request, adds query parameters (many read from the AppSettings singleton on every
 * call), sends it, and turns the reply into model objects, raw bytes or a boolean. Most methods
 * catch their failures, log them through DebugLog, and return null, false or an empty list, so
 * callers must check the result rather than expect an exception. The two page fetchers make up to
 * five attempts and let a 403 escape as ServerException. The class keeps no state of its own
 * between calls.
 */
package com.aldelio.cc.client.api;

import com.aldelio.cc.client.AppSettings;
import com.aldelio.cc.client.PreferenceKey;
import com.aldelio.cc.client.exceptions.ServerException;
import com.aldelio.cc.client.http.HttpRequest;
import com.aldelio.cc.client.http.HttpResponse;
import com.aldelio.cc.client.model.Author;
import com.aldelio.cc.client.model.Book;
import com.aldelio.cc.client.model.BookID;
import com.aldelio.cc.client.model.Content;
import com.aldelio.cc.client.model.ContentType;
import com.aldelio.cc.client.model.DownloadStatus;
import com.aldelio.cc.client.model.FileSortingMode;
import com.aldelio.cc.client.model.InterpolationType;
import com.aldelio.cc.client.model.PageRotation;
import com.aldelio.cc.client.model.Pair;
import com.aldelio.cc.client.model.PdfEngine;
import com.aldelio.cc.client.model.Publisher;
import com.aldelio.cc.client.model.Series;
import com.aldelio.cc.client.model.SharpenMatrix;
import com.aldelio.cc.client.model.Tag;
import com.aldelio.cc.client.model.TrimmingLevel;
import com.aldelio.cc.client.model.ViewMode;
import com.aldelio.cc.client.util.AsyncTaskUtils;
import com.aldelio.cc.client.util.DebugLog;
import com.aldelio.cc.client.util.JsonWrapper;
import com.aldelio.cc.client.util.StringUtils;
import com.aldelio.cc.client.viewer.page.PageOperation;
import com.aldelio.cc.client.viewer.page.PageState;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and uses the request and URL helpers called unqualified here:
 * buildBaseUrl, createRequest, addBasicAuth and addClientHeaders.
 */
public final class BookApi extends ApiBase {
	
	/**
	 * Sends a POST with no body or parameters to "/book/import". The result is true only when the
	 * response reports isSuccess; any exception is logged and gives false.
	 */
	public static boolean importBook() {
		try {
			// create request
			String url = buildBaseUrl() + "/book/" + "import";
			HttpRequest request = createRequest(url, false);

			HttpResponse<?> response = request.post();
			return response.isSuccess();
		} catch(Exception e) {
			DebugLog.warn("failed to import book", e);
			return false;
		}
	}

	/**
	 * Returns the cover image together with its Last-Modified date, or null when the server
	 * answers 304, answers with a non-success status, or an IOException occurs. A contentType
	 * other than BOOK, SERIES or SERIES_CONTAINER is rejected.
	 */
	public static Pair<Date, byte[]> fetchCover(final BookID id, final ContentType contentType, final Integer width, final Integer height, final Date lastModifiedDate) {
		// The check runs before the try block, so this RuntimeException reaches the caller instead
		// of being turned into a null return.
		if (contentType != ContentType.SERIES && contentType != ContentType.SERIES_CONTAINER && contentType != ContentType.BOOK) {
			throw new RuntimeException("contentType should be Book or Series!!");
		}
		
		try {
			// create request
			String url = buildBaseUrl() + "/book/" + id.getValue() + "/" + "cover";
			HttpRequest request = createRequest(url, false);
			// Width and height are optional; a null value leaves that parameter off the request
			// entirely.
			if (width != null) {
				request.addParameter("width", width.intValue());
			}
			if (height != null) {
				request.addParameter("height", height.intValue());
			}


			// Both series kinds ask for a series cover. Only book covers get the decoration flag,
			// taken from the SHOW_READING_PROGRESS preference.
			if (contentType == ContentType.SERIES || contentType == ContentType.SERIES_CONTAINER) {
				request.addParameter("type", "series");
			} else {
				request.addParameter("type", "book");
				request.addParameter("decoration", AppSettings.getInstance().getBoolean(PreferenceKey.SHOW_READING_PROGRESS));
			}

			request.addParameter("padding", "true");
			
			// If-Modified-Since header
			SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			if (lastModifiedDate != null) {
				request.addHeader("If-Modified-Since", formatter.format(lastModifiedDate));
			}

			// get response
			HttpResponse<byte[]> response = request.requestBytes();

			// A 304 means the copy dated lastModifiedDate is still current. It returns null, the
			// same value as a failed request, so the return value alone does not tell the two
			// cases apart.
			if (response.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
				// if the resource is not modified, return NULL.
				return null; 
			} 

			if (!response.isSuccess()) {
				DebugLog.error("Failed to get the cover image. Server returned error" + response.getStatusCode());
				return null;
			}
			
			// A missing or unparsable Last-Modified header leaves the date null, but the image
			// bytes are still returned.
			Date fileLastModified = null;
			if (response.getHeaders().containsKey("Last-Modified")) {
				try {
					fileLastModified = formatter.parse(response.getHeaders().get("Last-Modified"));
				} catch(Exception ignore){}
			}

			// get the response
			return new Pair<Date, byte[]>(fileLastModified, response.getBody());
		} catch(IOException e) {
			DebugLog.warn("failed to get cover page -- BookID=" + id, e);
			return null;
		}
	}

	/**
	 * set page as book cover
	 * @param book
	 * @param pageState
	 * @param password
	 * @return true if the server did not return an error
	 */
	public static boolean setCoverImage(final Book book, final PageState pageState, final String password) {
		try {
			// create request
			String url = buildBaseUrl() + "/book/" + pageState.getBookId().getValue() + "/cover/" + pageState.toString();
			// The page is identified only by pageState.toString() in the path, so the server must
			// accept that string form.
			HttpRequest request = createRequest(url);

			// The pdfEngine parameter is added only for PDF books, and only when the preference is
			// set.
			if (book.isPDF()) {
				PdfEngine pdfEngine = AppSettings.getInstance().getValue(PreferenceKey.PDF_ENGINE);
				if (pdfEngine != null) {
					request.addParameter("pdfEngine", pdfEngine.name());
				}
			}
			
			FileSortingMode sortingMode = AppSettings.getInstance().getValue(PreferenceKey.FILE_SORTING_MODE);
			if (sortingMode != null) {
				request.addParameter("sortingMode", sortingMode.getAlias());
			}
			// The split offset matters only for split pages, so it is sent only when the page
			// operation is SPLIT.
			if (pageState.getOperation() == PageOperation.SPLIT) {
				request.addParameter("offset", AppSettings.getInstance().getInt(PreferenceKey.SPLIT_PAGE_OFFSET));
			}
			if (password != null) {
				request.addParameter("password", password);
			}

			// get the response
			HttpResponse<?> response = request.post();
			// Success here means the response is not an error. This is a different check from the
			// isSuccess used by importBook and deleteBrokenLinks.
			return !response.isError();
		} catch(Exception e) {
			DebugLog.warn("failed to set cover image -- BookID=" + book.getId() + " PageNo=" + pageState, e);
			return false;
		}
	}
	
	/**
	 * Only builds the URL and makes no server call. openDownloadConnection takes its URL from the
	 * DownloadStatus instead.
	 */
	public static String getDownloadUrl(final BookID id) {
		return buildBaseUrl() + "/book/" + id.getValue() + "/" + "download";
	}
	
	/**
	 * Returns a GET connection to the status URL with authentication and client headers attached.
	 * openConnection does not connect, so the caller starts the transfer, reads the stream and
	 * disconnects. IOExceptions propagate and are not caught here.
	 */
	public static HttpURLConnection openDownloadConnection(final DownloadStatus status) throws IOException {

		// create connection
		HttpURLConnection con = (HttpURLConnection)status.getUrl().openConnection();
		con.setRequestMethod("GET");
		addBasicAuth(con);
		addClientHeaders(con);

		return con;
	}
	
	/**
	 * change read flag
	 * @param contentId
	 * @param read
	 * @return true if the server did not return an error
	 */
	public static boolean setRead(final BookID contentId, final boolean read) {
		try {
			// create request
			String url = buildBaseUrl() + "/book/" + contentId.getValue() + "/" + "read";
			HttpRequest request = createRequest(url);
			// The flag travels as the "value" query parameter of a POST, not in the body.
			request.addParameter("value", read);

			// get the response
			HttpResponse<?> response = request.post();
			return !response.isError();
		} catch(Exception e) {
			DebugLog.warn("failed to set read -- BookID=" + contentId, e);
			return false;
		}
	}
	
	/**
	 * Fetches one rendered page, applying the viewer preferences and retrying on failure. A 403
	 * ends the method with ServerException; every other failure is logged and retried. After five
	 * failed attempts it returns null.
	 */
	@SneakyThrows
	public static byte[] fetchPageWithOptions(final Book book, final PageState pageState, final Integer width, final Integer height, final String password, final int retryInterval, final int socketTimeout) {
		// get ContentID
		BookID id = pageState.getBookId();

		// retry (5 times)
		for (int i=0; i<5; ++i) {
			// Each attempt rebuilds the whole request, so a preference changed between attempts
			// takes effect on the next one.
			try {
				// create request
				String url = buildBaseUrl() + "/book/" + id.getValue() + "/" + pageState.toString();
				HttpRequest request = createRequest(url, false);
				// socketTimeout limits how long one attempt waits for data. retryInterval is the
				// pause after an attempt that threw.
				request.setReadTimeout(socketTimeout);
				
				Integer adjustedWidth = null;
				Integer adjustedHeight = null;
				ViewMode viewMode = AppSettings.getInstance().getValue(PreferenceKey.VIEW_MODE);
				// The view mode decides which dimensions are sent. FIT_WIDTH sends only width and
				// FIT_HEIGHT only height. FULL_SCREEN sends both negated, so 1080x1920 goes out as
				// width=-1080, height=-1920. Any other mode leaves both null, so no size is sent.
				switch(viewMode) {
				case FIT_SCREEN:
					adjustedWidth = width;
					adjustedHeight = height;
					break;
				case FIT_WIDTH:
					adjustedWidth = width;
					break;
				case FIT_HEIGHT:
					adjustedHeight = height;
					break;
				case FULL_SCREEN:
					adjustedWidth = -width;
					adjustedHeight = -height;
				}
				
				// extra parameters
				InterpolationType interpolationType = AppSettings.getInstance().getValue(PreferenceKey.INTERPOLATION_TYPE);
				if (interpolationType != null) request.addParameter("interpolation", interpolationType.name());
				
				PageRotation pageRotation = AppSettings.getInstance().getValue(PreferenceKey.PAGE_ROTATION);
				// Rotation is sent only when it is not ROTATE_0. Likewise sharpness is sent only
				// when it is not DISUSE, trimLevel only when it is not OFF, and contrast only when
				// it is not 100. A request at those values carries none of these parameters.
				if (pageRotation != PageRotation.ROTATE_0) request.addParameter("rotation", pageRotation.getAngle());
				
				FileSortingMode sortingMode = AppSettings.getInstance().getValue(PreferenceKey.FILE_SORTING_MODE);
				if (sortingMode != null) request.addParameter("sortingMode", sortingMode.getAlias());

				if (book.isPDF()) {
					PdfEngine pdfEngine = AppSettings.getInstance().getValue(PreferenceKey.PDF_ENGINE);
					if (pdfEngine != null) request.addParameter("pdfEngine", pdfEngine.name());
				}
				
				if (pageState.getOperation() == PageOperation.SPLIT) {
					request.addParameter("offset", AppSettings.getInstance().getInt(PreferenceKey.SPLIT_PAGE_OFFSET));
				}
				if (adjustedWidth != null) request.addParameter("width", adjustedWidth.intValue());
				if (adjustedHeight != null) request.addParameter("height", adjustedHeight.intValue());
				if (password != null) request.addParameter("password", password);
				
				if (AppSettings.getInstance().getValue(PreferenceKey.IMAGE_SHARPNESS) != SharpenMatrix.DISUSE) {
					request.addParameter("sharpness", AppSettings.getInstance().getValue(PreferenceKey.IMAGE_SHARPNESS).toString());
				}
				
				TrimmingLevel trimmingLevel = AppSettings.getInstance().getValue(PreferenceKey.IMAGE_TRIMMING_LEVEL);
				if (trimmingLevel != TrimmingLevel.OFF) {
					request.addParameter("trimLevel", trimmingLevel.getValue());
				}
				
				if (AppSettings.getInstance().getInt(PreferenceKey.IMAGE_CONTRAST) != 100) {
					request.addParameter("contrast", AppSettings.getInstance().getInt(PreferenceKey.IMAGE_CONTRAST));
				}
				
				// Quality is the one image option sent on every attempt; it is read through
				// getIntAtMost with 75.
				request.addParameter("quality", AppSettings.getInstance().getIntAtMost(PreferenceKey.COMPRESSION_QUALITY, 75));

				// get response
				HttpResponse<byte[]> response = request.requestBytes();

				// server returns 403 (forbidden)
				if (response.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
					throw new ServerException();
				}

				// server returns error, retry immediately
				if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
					continue;
				}

				// get the response
				byte[] responseBytes = response.getBody();
				DebugLog.info("get page=" + pageState + " size=" + StringUtils.formatSize(responseBytes.length));
				return responseBytes;
			} catch(ServerException e) {
				throw e;
			} catch(SocketTimeoutException e) {
				DebugLog.info("socket timeout -- BookID=" + id + " Page=" + pageState, e);
			} catch(IOException e) {
				DebugLog.info("failed to load page -- BookID=" + id + " Page=" + pageState, e);
			} catch(Exception e) {
				DebugLog.warn("failed to load page -- BookID=" + id + " Page=" + pageState, e);
			}

			// wait for retry
			DebugLog.warn("retry getting the page. -- BookID=" + id + " Page=" + pageState + " retry=" + i);
			// Runs after every thrown failure, including the fifth. Five timeouts therefore cost
			// five socket timeouts plus five pauses of retryInterval before null is returned.
			AsyncTaskUtils.sleep(retryInterval);
		}
		DebugLog.error("failed to load page -- BookID=" + id + " Page=" + pageState);
		return null;
	}
	
	/**
	 * A leaner page fetch. It sends only the interpolation, pdfEngine and sortingMode preferences
	 * plus width and height exactly as given. There is no view-mode adjustment, image filter,
	 * split offset, password or read timeout. The book id comes from book.getId() rather than the
	 * page state.
	 */
	@SneakyThrows
	public static byte[] fetchPage(final Book book, final PageState pageState, final Integer width, final Integer height) throws ServerException {
		// retry (5 times)
		for (int i=0; i<5; ++i) {
			try {
				String url = buildBaseUrl() + "/book/" + book.getId().getValue() + "/" + pageState.toString();
				HttpRequest request = createRequest(url, false);

				// set parameters
				InterpolationType interpolationType = AppSettings.getInstance().getValue(PreferenceKey.INTERPOLATION_TYPE);
				if (interpolationType != null) request.addParameter("interpolation", interpolationType.name());
				
				if (book.isPDF()) {
					PdfEngine pdfEngine = AppSettings.getInstance().getValue(PreferenceKey.PDF_ENGINE);
					if (pdfEngine != null) request.addParameter("pdfEngine", pdfEngine.name());
				}

				FileSortingMode sortingMode = AppSettings.getInstance().getValue(PreferenceKey.FILE_SORTING_MODE);
				if (sortingMode != null) request.addParameter("sortingMode", sortingMode.getAlias());

				if (width != null) request.addParameter("width", width.intValue());
				if (height != null) request.addParameter("height", height.intValue());

				// get response
				HttpResponse<byte[]> response = request.requestBytes();

				// server returns 403 (forbidden)
				if (response.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
					throw new ServerException();
				}

				// server returns error, retry immediately
				if (response.isError()) {
					continue;
				}

				// get the response
				byte[] responseBytes = response.getBody();
				DebugLog.info("get page=" + pageState + " size=" + StringUtils.formatSize(responseBytes.length));
				return responseBytes;
			} catch(ServerException e) {
				throw e;
			} catch(SocketTimeoutException e) {
				DebugLog.info("socket timeout -- BookID=" + book.getId() + " Page=" + pageState, e);
			} catch(IOException e) {
				// Only IOExceptions are caught. A RuntimeException thrown inside an attempt leaves
				// the method instead of being retried.
				DebugLog.info("failed to load page -- BookID=" + book.getId() + " Page=" + pageState, e);
			}

			// wait for retry
			DebugLog.warn("retry getting the page. -- BookID=" + book.getId() + " Page=" + pageState + " retry=" + i);
			// The pause between attempts is fixed at 500 here instead of being a parameter.
			AsyncTaskUtils.sleep(500);
		}
		DebugLog.error("failed to load page -- BookID=" + book.getId() + " Page=" + pageState);
		return null;
	}
	
	/**
	 * Returns the parsed book, or null when the status is an error, the body holds no JSON object,
	 * or any exception occurs.
	 */
	public static Book getBook(final BookID id) {
		try {
			// create request
			String url = buildBaseUrl() + "/book/" + id.getValue();
			HttpRequest request = createRequest(url);

			// get the response
			HttpResponse<JsonWrapper> response = request.get();
			if (response.isError()) return null;
			
			JSONObject jsonObj = response.getBody().getJsonObject();
			return jsonObj == null ? null : Book.fromJson(jsonObj);
		} catch(Exception e) {
			DebugLog.warn("failed to load book -- BookID=" + id, e);
			return null;
		}
	}
	
	/**
	 * Same flow as getBook, but the server chooses the book.
	 */
	public static Book getRandomBook() {
		try {
			// create request
			String url = buildBaseUrl() + "/book/" + "random";
			HttpRequest request = createRequest(url);

			// get the response
			HttpResponse<JsonWrapper> response = request.get();
			if (response.isError()) return null;
			
			JSONObject jsonObj = response.getBody().getJsonObject();
			return jsonObj == null ? null : Book.fromJson(jsonObj);
		} catch(Exception e) {
			DebugLog.warn("failed to load book by random", e);
			return null;
		}
	}
	
	/**
	 * POSTs the ids as a JSON array of their values and returns the books in the order of the
	 * response array. Any failure gives an empty list. An empty ids list still sends "[]".
	 */
	public static List<Book> getBooksById(final List<BookID> ids) {
		try {
			// create parameters
			JSONArray jsonArray = new JSONArray();
			for (BookID id: ids) {
				jsonArray.put(id.getValue());
			}

			// create request
			String url = buildBaseUrl() + "/book/" + "list";
			HttpRequest request = createRequest(url);
			request.jsonBody(jsonArray);

			// get the response
			HttpResponse<JsonWrapper> response = request.post();
			if (response.isError()) return new ArrayList<Book>();
			JSONArray responseBody = response.getBody().getJsonArray();

			List<Book> result = new ArrayList<Book>();
			for (int i=0; i<responseBody.length(); ++i) {
				JSONObject jsonObj = responseBody.getJSONObject(i);
				Book book = Book.fromJson(jsonObj);
				result.add(book);
			}
			return result;
		} catch(Exception e) {
			// Every requested id is joined into the log line, so a failure can be matched to the
			// exact batch.
			DebugLog.warn("failed to get book by id -- BookID=" + StringUtils.join(ids, ","), e);
			return new ArrayList<Book>();
		}
	}

	/**
	 * Get the next book
	 * 
	 * @param bookID the current book
	 * @return the next book, or null if it could not be loaded
	 */
	public static Book getNextBook(final BookID bookID) {
		// Uses the same flow as getBook; it returns null on an error status, a body without an
		// object, or an exception.
		try {
			// create request
			String url = buildBaseUrl() + "/book/" + bookID.getValue() + "/next";
			HttpRequest request = createRequest(url);

			// get the response
			HttpResponse<JsonWrapper> response = request.get();
			if (response.isError()) return null;

			JSONObject jsonObj = response.getBody().getJsonObject();
			return jsonObj == null ? null : Book.fromJson(jsonObj);
		} catch(Exception e) {
			DebugLog.warn("failed to load next book -- BookID=" + bookID, e);
			return null;
		}
	}

	/**
	 * Get the previous book
	 * 
	 * @param bookID the current book
	 * @return the previous book, or null if it could not be loaded
	 */
	public static Book getPrevBook(final BookID bookID) {
		// Mirrors getNextBook with the "/prev" path.
		try {
			// create request
			String url = buildBaseUrl() + "/book/" + bookID.getValue() + "/prev";
			HttpRequest request = createRequest(url);

			// get the response
			HttpResponse<JsonWrapper> response = request.get();
			if (response.isError()) return null;

			JSONObject jsonObj = response.getBody().getJsonObject();
			return jsonObj == null ? null : Book.fromJson(jsonObj);
		} catch(Exception e) {
			DebugLog.warn("failed to load previous book -- BookID=" + bookID, e);
			return null;
		}
	}
	
	/**
	 * Returns every book in the response array. An error status or any exception gives an empty
	 * list, not null.
	 */
	public static List<Book> getSameAuthorBooks(final BookID id) {
		try {
			// create request
			String url = buildBaseUrl() + "/book/" + id.getValue() + "/sameAuthor";
			HttpRequest request = createRequest(url);

			// get the response
			HttpResponse<JsonWrapper> response = request.get();
			if (response.isError()) return new ArrayList<Book>();

			JSONArray responseBody = response.getBody().getJsonArray();
			List<Book> result = new ArrayList<Book>();
			for (int i=0; i<responseBody.length(); ++i) {
				JSONObject jsonObj = responseBody.getJSONObject(i);
				Book book = Book.fromJson(jsonObj);
				result.add(book);
			}
			return result;
		} catch(Exception e) {
			DebugLog.warn("failed to get same author book -- BookID=" + id, e);
			return new ArrayList<Book>();
		}
	}
	
	/**
	 * The "count" parameter asks for that many entries. The response mixes books and series, and
	 * each element is told apart by the "bookId" key. For example [{bookId…}, {…}] becomes [Book,
	 * Series].
	 */
	public static List<Content> getRecentBooks(final int count) {
		try {
			// create request
			String url = buildBaseUrl() + "/book/" + "recent/summarize";
			HttpRequest request = createRequest(url);
			request.addParameter("count", count);

			// get the response
			HttpResponse<JsonWrapper> response = request.get();
			if (response.isError()) return new ArrayList<Content>();

			JSONArray responseBody = response.getBody().getJsonArray();
			List<Content> result = new ArrayList<Content>();
			for (int i=0; i<responseBody.length(); ++i) {
				JSONObject jsonObj = responseBody.getJSONObject(i);
				if (jsonObj.has("bookId")) {
					Book book = Book.fromJson(jsonObj);
					result.add(book);
				} else {
					Series series = Series.fromJson(jsonObj);
					result.add(series);
				}
			}
			return result;
		} catch(Exception e) {
			DebugLog.warn("failed to get recent books -- count=" + count, e);
			return new ArrayList<Content>();
		}
	}
	
	/**
	 * Same list-parsing flow as getSameAuthorBooks; each element goes through Author.fromJson.
	 */
	public static List<Author> getAuthors(final BookID id) {
		try {
			// create request
			String url = buildBaseUrl() + "/book/" + id.getValue() + "/authors";
			HttpRequest request = createRequest(url);

			// get the response
			HttpResponse<JsonWrapper> response = request.get();
			if (response.isError()) return new ArrayList<Author>();

			JSONArray responseBody = response.getBody().getJsonArray();
			List<Author> result = new ArrayList<Author>();
			for (int i=0; i<responseBody.length(); ++i) {
				JSONObject jsonObj = responseBody.getJSONObject(i);
				Author author = Author.fromJson(jsonObj);
				result.add(author);
			}
			return result;
		} catch(Exception e) {
			DebugLog.warn("failed to get authors -- BookID=" + id, e);
			return new ArrayList<Author>();
		}
	}
	
	/**
	 * Returns null on an error status or an exception. Otherwise the parsed body object is passed
	 * straight to Publisher.fromJson.
	 */
	public static Publisher getPublisher(final BookID id) {
		try {
			// create request
			String url = buildBaseUrl() + "/book/" + id.getValue() + "/publisher";
			HttpRequest request = createRequest(url);

			// get the response
			HttpResponse<JsonWrapper> response = request.get();
			if (response.isError()) return null;

			JSONObject responseBody = response.getBody().getJsonObject();
			return Publisher.fromJson(responseBody);
		} catch(Exception e) {
			DebugLog.warn("failed to get publisher -- BookID=" + id, e);
			return null;
		}
	}
	
	/**
	 * Same list-parsing flow as getAuthors, with Tag.fromJson for each element.
	 */
	public static List<Tag> getTags(final BookID id) {
		try {
			// create request
			String url = buildBaseUrl() + "/book/" + id.getValue() + "/tags";
			HttpRequest request = createRequest(url);

			// get the response
			HttpResponse<JsonWrapper> response = request.get();
			if (response.isError()) return new ArrayList<Tag>();

			JSONArray responseBody = response.getBody().getJsonArray();
			List<Tag> result = new ArrayList<Tag>();
			for (int i=0; i<responseBody.length(); ++i) {
				JSONObject jsonObj = responseBody.getJSONObject(i);
				Tag tag = Tag.fromJson(jsonObj);
				result.add(tag);
			}
			return result;
		} catch(Exception e) {
			DebugLog.warn("failed to get tags -- BookID=" + id, e);
			return new ArrayList<Tag>();
		}
	}
	
	/**
	 * Returns true when the server did not report an error. A null list or a tag without an id
	 * throws inside the try and yields false.
	 */
	public static boolean setTags(final BookID id, final List<Tag> tags) {
		try {
			// Request body: the tag IDs to assign, which replace the current tags.
			JSONArray requestBody = new JSONArray();
			for (Tag tag: tags) {
				requestBody.put(tag.getId().getValue());
			}
			
			// create request
			String url = buildBaseUrl() + "/book/" + id.getValue() + "/" + "tags";
			HttpRequest request = createRequest(url);
			request.jsonBody(requestBody);

			// get the response
			HttpResponse<?> response = request.post();
			return !response.isError();
		} catch(Exception e) {
			DebugLog.warn("failed to set BookTag", e);
			return false;
		}
	}

	/**
	 * Same shape as setTags. It sends the author id values as a JSON array to "/authors" and
	 * reports only whether the reply was not an error.
	 */
	public static boolean setAuthors(BookID id, List<Author> authors) {
		try {
			JSONArray requestBody = new JSONArray();
			for (Author author: authors) {
				requestBody.put(author.getId().getValue());
			}
			
			// create request
			String url = buildBaseUrl() + "/book/" + id.getValue() + "/" + "authors";
			HttpRequest request = createRequest(url);
			request.jsonBody(requestBody);

			// get the response
			HttpResponse<?> response = request.post();
			return !response.isError();
		} catch(Exception e) {
			DebugLog.warn("failed to set BookAuthor", e);
			return false;
		}
	}

	/**
	 * The body is the publisher id's string form as plain text, not JSON. A null publisher throws
	 * inside the try and yields false.
	 */
	public static boolean setPublisher(final BookID id, final Publisher publisher) {
		try {
			// create request
			String url = buildBaseUrl() + "/book/" + id.getValue() + "/" + "publisher";
			HttpRequest request = createRequest(url);
			request.body(publisher.getId().toString());

			// get the response
			HttpResponse<?> response = request.post();
			return !response.isError();
		} catch(Exception e) {
			DebugLog.warn("failed to set Publisher", e);
			return false;
		}
	}
	
	/**
	 * Sends DELETE to "/book/brokenLink" and reports isSuccess. Only IOException is caught here,
	 * so any other exception reaches the caller.
	 */
	public static boolean deleteBrokenLinks() {
		try {
			// create request
			String url = buildBaseUrl() + "/book/" + "brokenLink";
			HttpRequest request = createRequest(url, false);

			HttpResponse<?> response = request.delete();
			return response.isSuccess();
		} catch(IOException e) {
			DebugLog.warn("failed to delete broken link", e);
			return false;
		}
	}
}
