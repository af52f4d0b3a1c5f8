/*
 * Turns HTML fragments into full pages sized to the WebView. handleContent adds any missing html,
 * head and body tags, and buildHead supplies the head with the viewport meta tag and the
 * image-fitting style injected. Two further helpers wrap an iframe snippet or an image URL in
 * fixed page templates. All matching is done on the exact literal tag texts, so a tag that carries
 * attributes counts as absent.
 */
package app.webview

class HtmlContentWrapper {
    companion object {
        const val META_TAG =
            "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no\"/>"
        const val STYLE_IMG =
            "<style>img{position: absolute; top: 0; left: 0; width: 100%; height: 100%; object-fit: contain;}</style>"

        const val HTML_TAG = "<html>"
        const val HTML_TAG_END = "</html>"
        const val BODY_TAG =
            "<body style='padding:0;margin:0;text-align:center'>"
        const val BODY_TAG_END = "</body>"
        const val HEAD_TAG = "<head>"
        const val HEAD_TAG_END = "</head>"

        /**
         *  This method takes an html document and checks to see if it contains
         *  the proper html, head and body tags to display a full html document. If it does not
         *  then it creates them and returns the fully formatted html document.
         *
         * @return returns a html string with html, head and body tags
         */
        @JvmName("handleContent\$obleno_core_release")
        internal fun handleContent(htmlData: String): String {
            // The body content is the input with any head section removed.
            val headStartIndex = htmlData.indexOf(HEAD_TAG)
            // When "</head>" is missing, indexOf gives -1 and this becomes -1 + 7 = 6, so only the
            // comparison with headStartIndex can reject the range.
            val headEndIndex = htmlData.indexOf(HEAD_TAG_END) + HEAD_TAG_END.length
            val headTagsExist = headStartIndex != -1 && headEndIndex != -1 && headEndIndex > headStartIndex
            // Example: for "<head>x</head>hi", start is 0 and end is 14, so the body string is
            // "hi".
            val bodyString = if (headTagsExist) htmlData.removeRange(headStartIndex, headEndIndex) else htmlData
            return buildString {
                // Without "<html>" the page is rebuilt from the head and the stripped body.
                // Otherwise the input is kept, and only its head is replaced, or a new head is
                // inserted right after "<html>".
                if (!htmlData.contains(HTML_TAG)) {
                    append(HTML_TAG)
                    append(buildHead(htmlData, headStartIndex, headEndIndex))
                    // Only a bare "<body>" counts as an existing body; otherwise the content goes
                    // into a zero-margin, centred body.
                    append(
                        if (!bodyString.contains("<body>"))
                            BODY_TAG + bodyString + BODY_TAG_END
                        else bodyString
                    )
                    append(HTML_TAG_END)
                } else
                    append(
                        if (headTagsExist) htmlData.replaceRange(headStartIndex, headEndIndex, buildHead(htmlData, headStartIndex, headEndIndex))
                        else htmlData.replace(HTML_TAG, HTML_TAG + buildHead(htmlData, headStartIndex, headEndIndex))
                    )

            }
        }

        /**
         * With no "<head>" this builds a fresh head. Otherwise it takes the existing head from the
         * given indexes and inserts the style and meta tag right after its opening tag, so the
         * indexes must be the ones computed in handleContent.
         */
        private fun buildHead(htmlData: String, headStartIndex: Int, headEndIndex: Int): String =
            buildString {
                if (!htmlData.contains(HEAD_TAG)) {
                    append(HEAD_TAG)
                    append(STYLE_IMG)
                    append(META_TAG)
                    append(HEAD_TAG_END)
                } else {
                    append(htmlData.substring(headStartIndex, headEndIndex)
                        .replace(HEAD_TAG, "$HEAD_TAG$STYLE_IMG$META_TAG"))
                }
            }

        /**
         * A null input is passed through as null.
         */
        internal fun preProcessIFrameContent(content: String?): String? {
            if (content == null)
                return null

            // Every "<iframe" gets full width and height, inside a black body with no margin or
            // padding.
            return "<html><html> <head> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head> " +
                    "<body style=\"background:black;margin:0 0 0 0; padding:0 0 0 0;\"> " +
                    content.replace(
                        "<iframe",
                        "<iframe width=\"100%\" height=\"100%\""
                    ) + "</body> </html> "
        }

        /**
         * Pins the JVM name of this internal function. The page shows staticRes as an image
         * filling the viewport, and the value is placed into the src attribute as is.
         */
        @JvmName("preProcessStaticResource\$obleno_core_release")
        internal fun preProcessStaticResource(staticRes: String) =
                ("<html>"
                        + "<head>"
                        + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>"
                        + "<style>img{position: absolute; top: 0; left: 0; width: 100%; height: 100%; object-fit: contain;}</style>"
                        + "</head>"
                        + "<body style=\"margin: 0; padding: 0\">"
                        + "<img src=\""+ staticRes + "\"></body>"
                        + "</html>")
    }
}
