/*
 * Carries one book's record as plain mutable fields; IntroducePull fills only bookname, author,
 * sort and introduce from a metadata block, leaving the others at their defaults. Being
 * Serializable lets whole records be written out and read back with Java serialization.
 */
package com.valdelio.data;

import java.io.Serializable;

public class BookInfo implements Serializable {
    /**
     * Kept fixed so serialized records stay readable while the field layout stays compatible;
     * changing it makes earlier serialized records fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * An int, so it reads 0 until set, while every String field below reads null until set.
     */
    private int ID;
    private String bookname;
    private String bookpath;
    private String bookcover;
    private String bookid;
    private String booktype;
    private String author;
    private String introduce;
    /**
     * IntroducePull fills this from dc:Subject text and leaves it null when that text cannot be
     * read.
     */
    private String sort;

    public void setID(int id) {
        this.ID = id;
    }

    public int getID() {
        return ID;
    }

    public void setbookname(String bookname) {
        this.bookname = bookname;
    }

    public String getbookname() {
        return bookname;
    }

    public void setbookpath(String bookpath) {
        this.bookpath = bookpath;
    }

    public String getbookpath() {
        return bookpath;
    }

    public void setbookcover(String bookcover) {
        this.bookcover = bookcover;
    }

    public String getbookcover() {
        return bookcover;
    }

    public void setbookid(String bookid) {
        this.bookid = bookid;
    }

    public String getbookid() {
        return bookid;
    }

    public void setbooktype(String booktype) {
        this.booktype = booktype;
    }

    public String getbooktype() {
        return booktype;
    }

    public void setauthor(String author) {
        this.author = author;
    }

    public String getauthor() {
        return author;
    }

    public void setintroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getintroduce() {
        return introduce;
    }

    public void setsort(String sort) {
        this.sort = sort;
    }

    public String getsort() {
        return sort;
    }
}
