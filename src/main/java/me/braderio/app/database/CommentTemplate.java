/*
 * Holds only the template text, which callers read through getText.
 */
package me.braderio.app.database;

/**
 * A comment template not stored yet; the comment_template table gives it its id on insert.
 */
public class CommentTemplate {

    String text;

    public CommentTemplate(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
