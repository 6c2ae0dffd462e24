/*
 * Immutable value holding one text-change event: the view, the text, and the start, before and
 * count numbers. The constructor rejects a null view or text, which lets equals and hashCode use
 * them without null checks. equals and hashCode read the same five fields, so equal events get
 * equal hashes.
 */
package com.jakewharton.rxbinding2.a;

import android.support.annotation.NonNull;
import android.widget.TextView;

final class AutoValue_TextViewTextChangeEvent extends TextViewTextChangeEvent {
    private final TextView view;
    private final CharSequence text;
    private final int start;
    private final int before;
    private final int count;

    AutoValue_TextViewTextChangeEvent(TextView view, CharSequence text, int start, int before, int count) {
        // view is checked before text, so when both are null the exception message names the view.
        if (view == null) {
            throw new NullPointerException("Null view");
        } else {
            this.view = view;
            if (text == null) {
                throw new NullPointerException("Null text");
            } else {
                this.text = text;
                this.start = start;
                this.before = before;
                this.count = count;
            }
        }
    }

    @Override
    @NonNull
    public TextView view() {
        return this.view;
    }

    @Override
    @NonNull
    public CharSequence text() {
        return this.text;
    }

    @Override
    public int start() {
        return this.start;
    }

    @Override
    public int before() {
        return this.before;
    }

    @Override
    public int count() {
        return this.count;
    }

    @Override
    public String toString() {
        return "TextViewTextChangeEvent{view=" + this.view + ", text=" + this.text + ", start=" + this.start + ", before=" + this.before + ", count=" + this.count + "}";
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        }
        // Compares against any TextViewTextChangeEvent, not only AutoValue_TextViewTextChangeEvent, so equal field values match across
        // implementations.
        if(o instanceof TextViewTextChangeEvent) {
            TextViewTextChangeEvent that = (TextViewTextChangeEvent) o;
            return(this.view.equals(that.view())) && (this.text.equals(that.text())) && (this.start == that.start()) && (this.before == that.before()) && (this.count == that.count());
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields in order: each step multiplies by 1000003 and then XORs in one field's
        // hash, and int overflow wraps silently. The first step turns 1 into 1000003 before the
        // view's hash goes in. Changing the field order changes every hash.
        int h = 1;
        h *= 1000003;
        h ^= this.view.hashCode();
        h *= 1000003;
        h ^= this.text.hashCode();
        h *= 1000003;
        h ^= this.start;
        h *= 1000003;
        h ^= this.before;
        h *= 1000003;
        h ^= this.count;
        return h;
    }
}
