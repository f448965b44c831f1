/*
 * Holds the whole file as bytes plus the offset where the current page starts. currentLines lays
 * out the page lazily and caches it in m_lines, which also sets m_mbBufEnd, the offset just after
 * the page. nextPage moves the start to that end. prePage needs every page start, built once per
 * file and font by laying out from offset zero, and steps to the last start before the current
 * one. Changing the font, the file or the start clears these caches so the next read lays out
 * again. Before openbook the page is empty and both ends count as reached.
 */
package com.valdelio.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a GBK text file into pages for the reader and draws them. Offsets are byte offsets in
 * the file. Pages are laid out forward from the start of the file, so for a given font size the
 * page starts are always the same.
 */
public class BookPageFactory {
	private static final String CHARSET = "GBK";
	private int mWidth;
	private int mHeight;
	/**
	 * Pixel margins on each side; the title band above the text adds two title heights.
	 */
	private int marginWidth = 15;
	private int marginHeight = 20;
	private int m_fontSize;
	private int m_textColor = Color.BLACK;
	private float mVisibleWidth;
	private int mLineCount;
	private Paint mPaint;
	private Paint mTitlePaint;
	private Bitmap m_book_bg;
	private Rect mRect;
	private String bookName = "";

	/**
	 * Whole file contents; every offset here indexes this array.
	 */
	private byte[] m_mbBuf;
	private int m_mbBufBegin = 0;
	/**
	 * Valid only while m_lines is not null, since currentLines sets it during layout.
	 */
	private int m_mbBufEnd = 0;
	/** 当前页的行，null 表示尚未排版 */
	private List<String> m_lines;
	/** 当前文件的各页起点，null 表示尚未计算 */
	private List<Integer> m_pageStarts;
	/**
	 * These flags report whether the last nextPage or prePage call was already at an end and could
	 * not move; each call clears the other flag.
	 */
	private boolean m_isfirstPage = false;
	private boolean m_islastPage = false;

	public BookPageFactory(int w, int h, int fontSize) {
		mWidth = w;
		mHeight = h;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(m_textColor);
		mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// This title size enters the line count, because the band above the text is two title
		// heights tall.
		mTitlePaint.setTextSize(20);
		mTitlePaint.setColor(Color.GRAY);
		// Defaults to the full page; setBgBitmap scales to this rect, so setRect has to come first
		// to change the background size.
		mRect = new Rect(0, 0, w, h);
		setFontSize(fontSize);
	}

	public void setBookName(String name) {
		bookName = name == null ? "" : name;
	}

	public void setRect(Rect rect) {
		mRect = rect;
	}

	/** 背景图缩放到整个区域 */
	public void setBgBitmap(Bitmap bg) {
		// Scaled once when set; a later setRect does not rescale it, and drawing always places it
		// at 0,0.
		m_book_bg = Bitmap.createScaledBitmap(bg, mRect.width(), mRect.height(), true);
	}

	public void setFontColor(int color) {
		m_textColor = color;
		// No relayout is needed, because breakText and the line count depend only on text size,
		// not on colour.
		mPaint.setColor(color);
	}

	/** 改变字号后从当前页的起点重新排版 */
	public void setFontSize(int fontSize) {
		m_fontSize = fontSize;
		mPaint.setTextSize(fontSize);
		mVisibleWidth = mWidth - marginWidth * 2;
		float visibleHeight = mHeight - marginHeight * 2 - mTitlePaint.getTextSize() * 2;
		// Example: height 800, margin 20 and title size 20 give 800 - 40 - 40 = 720 pixels; font
		// 30 with line space 10 steps 40 per line, so 18 lines. Math.max keeps at least one line
		// on a tiny view.
		mLineCount = Math.max(1, (int) (visibleHeight / (fontSize + lineSpace())));
		// Both caches depend on the font size: the current lines and every page start must be laid
		// out again.
		m_lines = null;
		m_pageStarts = null;
	}

	private int lineSpace() {
		// Integer division: font 30 gives 10 px, font 14 gives 4.
		return m_fontSize / 3;
	}

	public void openbook(String path, int begin) throws IOException {
		m_mbBuf = readFile(new File(path));
		// Page starts belong to the previous file and are dropped; setBuffBegin drops the lines.
		m_pageStarts = null;
		setBuffBegin(begin);
	}

	public void setBuffBegin(int begin) {
		int length = m_mbBuf == null ? 0 : m_mbBuf.length;
		// Clamps to 0..file length, so 5000 in a 3000-byte file becomes 3000, an empty page at the
		// end. The offset is not snapped to a page start, so layout begins exactly there.
		m_mbBufBegin = Math.max(0, Math.min(begin, length));
		m_lines = null;
	}

	public int getM_mbBufBegin() {
		return m_mbBufBegin;
	}

	/** 当前页的第一行 */
	public String getFirstLoneWord() {
		List<String> lines = currentLines();
		return lines.isEmpty() ? "" : lines.get(0);
	}

	public void nextPage() throws IOException {
		// Lays out the current page first if needed, because m_mbBufEnd is only valid after
		// currentLines.
		currentLines();
		m_isfirstPage = false;
		// At or past the end, the start stays where it is and only islastPage changes.
		m_islastPage = m_mbBuf == null || m_mbBufEnd >= m_mbBuf.length;
		if (!m_islastPage) {
			m_mbBufBegin = m_mbBufEnd;
			m_lines = null;
		}
	}

	public void prePage() throws IOException {
		m_islastPage = false;
		m_isfirstPage = m_mbBuf == null || m_mbBufBegin <= 0;
		if (!m_isfirstPage) {
			// The first backward step lays out the whole file once; later steps reuse the list
			// until the font or file changes.
			if (m_pageStarts == null)
				m_pageStarts = pageStarts(m_mbBuf);
			// Takes the largest start below the current one. With starts 0, 900, 1850: current
			// 1850 gives 900, and current 1000, which is not a page boundary, also gives 900.
			int previous = 0;
			for (int start : m_pageStarts) {
				if (start < m_mbBufBegin)
					previous = start;
			}
			m_mbBufBegin = previous;
			m_lines = null;
		}
	}

	public boolean isfirstPage() {
		return m_isfirstPage;
	}

	public boolean islastPage() {
		return m_islastPage;
	}

	/**
	 * Where the last page of another file begins, with the current font settings; the open book
	 * is left as it is. -1 when the file cannot be read.
	 */
	public int getLastPageBeginBuffer(String path) {
		try {
			// Uses the current font and width but leaves m_mbBuf and both caches untouched.
			List<Integer> starts = pageStarts(readFile(new File(path)));
			// The list always holds at least 0, so an empty file gives 0.
			return starts.get(starts.size() - 1);
		} catch (IOException e) {
			return -1;
		}
	}

	public void onDrawBitmap(Canvas c) {
		// Without a background bitmap, a flat paper colour fills the canvas.
		if (m_book_bg == null)
			c.drawColor(Color.rgb(245, 240, 225));
		else
			c.drawBitmap(m_book_bg, 0, 0, null);
		// Each line moves down by the font size to its baseline and then by the line space, the
		// same step used to compute mLineCount.
		float y = marginHeight + mTitlePaint.getTextSize() * 2;
		for (String line : currentLines()) {
			y += m_fontSize;
			c.drawText(line, marginWidth, y, mPaint);
			y += lineSpace();
		}
		// The book name sits on the baseline one title height below the top margin, inside the
		// band above the text.
		c.drawText(bookName, marginWidth, marginHeight + mTitlePaint.getTextSize(), mTitlePaint);
	}

	private List<String> currentLines() {
		// Laying out also records the page end in m_mbBufEnd, which nextPage reads.
		if (m_lines == null) {
			m_lines = new ArrayList<String>();
			m_mbBufEnd = layout(m_mbBuf, m_mbBufBegin, m_lines);
		}
		return m_lines;
	}

	/** 各页的起点：从文件开头起逐页排版 */
	private List<Integer> pageStarts(byte[] buf) {
		List<Integer> starts = new ArrayList<Integer>();
		int start = 0;
		starts.add(start);
		while (true) {
			int end = layout(buf, start, null);
			// Stops at the end of the buffer, or when a layout makes no forward progress, which
			// ends the loop even for a page that cannot advance.
			if (end >= buf.length || end <= start)
				return starts;
			starts.add(end);
			start = end;
		}
	}

	/**
	 * Lays out one page from begin: whole paragraphs (ended by '\n') are wrapped to the visible
	 * width until the page has mLineCount lines. Adds the lines to out when it is not null and
	 * returns the offset just after the page.
	 */
	private int layout(byte[] buf, int begin, List<String> out) {
		// With no file open, the page is empty and ends at 0.
		if (buf == null)
			return 0;
		int pos = begin;
		int lines = 0;
		try {
			// Pages hold whole lines only; when a paragraph does not fit, the page ends inside it
			// and pos points at its first byte not shown.
			while (lines < mLineCount && pos < buf.length) {
				int end = pos;
				while (end < buf.length && buf[end] != '\n')
					end++;
				// next steps over the '\n'; in a last paragraph with no newline it equals the
				// buffer length.
				int next = Math.min(end + 1, buf.length);
				String paragraph = new String(buf, pos, end - pos, CHARSET);
				// For CRLF text the '\r' is dropped from the drawn line, while its byte is still
				// skipped when pos jumps to next.
				if (paragraph.endsWith("\r"))
					paragraph = paragraph.substring(0, paragraph.length() - 1);
				// An empty paragraph still takes one line, so blank lines keep their spacing on
				// the page.
				if (paragraph.length() == 0) {
					if (out != null)
						out.add("");
					lines++;
					pos = next;
					continue;
				}
				while (paragraph.length() > 0 && lines < mLineCount) {
					// breakText counts the characters that fit in mVisibleWidth; taking at least
					// one means a glyph wider than the line still moves the layout forward.
					int n = Math.max(1, mPaint.breakText(paragraph, true, mVisibleWidth, null));
					String line = paragraph.substring(0, n);
					if (out != null)
						out.add(line);
					lines++;
					// Advances by the GBK byte length of the drawn characters, for example two per
					// Chinese character and one per ASCII letter, so offsets stay in bytes.
					pos += line.getBytes(CHARSET).length;
					paragraph = paragraph.substring(n);
				}
				// Only a fully drawn paragraph jumps over its newline; a cut paragraph leaves pos
				// inside it for the next page.
				if (paragraph.length() == 0)
					pos = next;
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return pos;
	}

	private static byte[] readFile(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			while (read < bytes.length) {
				// A single read may fill only part of the array, so the loop continues until the
				// array is full or the stream ends.
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0)
					break;
				read += n;
			}
			return bytes;
		} finally {
			// Closes the stream even when reading throws.
			in.close();
		}
	}
}
