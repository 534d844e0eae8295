/*
 * Finds every case-insensitive literal occurrence of a keyword in one chapter's text, and returns
 * each hit with its offset and a short excerpt around it with whitespace collapsed.
 */
package com.pelverix.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全文搜索：在章节文本中查找关键字。
 */
public class ReglexUtil {

    /** 一条搜索结果：所在章节、在章节文本中的起点和附近的文字 */
    public static class SearchResult implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int chapterIndex;
        /**
         * Offset of the match in the chapter content, not in text.
         */
        private final int startIndex;
        private final String keyword;
        private final String text;

        public SearchResult(int chapterIndex, int startIndex, String keyword, String text) {
            this.chapterIndex = chapterIndex;
            this.startIndex = startIndex;
            this.keyword = keyword;
            this.text = text;
        }

        public int getChapterIndex() {
            return chapterIndex;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public String getKeyword() {
            return keyword;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Number of characters kept on each side of a hit for the excerpt.
     */
    private static final int CONTEXT_CHARS = 20;

    /** 关键字按字面匹配(不区分大小写)，每处命中一条结果 */
    public static List<SearchResult> search(String content, String keyword, int chapterIndex) {
        List<SearchResult> results = new ArrayList<SearchResult>();
        // Null content or an empty keyword gives an empty list instead of a match at every
        // position.
        if (content == null || keyword == null || keyword.length() == 0) {
            return results;
        }
        // quote makes characters such as . or ( match themselves; without UNICODE_CASE, case
        // folding covers only ASCII.
        Matcher m = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(content);
        // Matches do not overlap, so "aa" in "aaa" is found once.
        while (m.find()) {
            // The window is clipped to the content: a hit at 5..8 in 100 characters gives an
            // excerpt from 0 to 28.
            int from = Math.max(0, m.start() - CONTEXT_CHARS);
            int to = Math.min(content.length(), m.end() + CONTEXT_CHARS);
            // Runs of whitespace, including line breaks, become a single space.
            String text = content.substring(from, to).replaceAll("\\s+", " ");
            results.add(new SearchResult(chapterIndex, m.start(), keyword, text));
        }
        return results;
    }
}
