package com.jakewharton.rxbinding2.a;

import android.support.annotation.NonNull;
import android.widget.TextView;

final class AutoValue_TextViewTextChangeEvent extends TextViewTextChangeEvent {
    private final TextView a;
    private final CharSequence b;
    private final int c;
    private final int d;
    private final int e;

    /**
     * Rejects a null view or text up front so that equals and hashCode can dereference both fields
     * without null checks.
     */
    AutoValue_TextViewTextChangeEvent(TextView view, CharSequence text, int start, int before, int count) {
        if (view == null) {
            throw new NullPointerException("Null view");
        } else {
            this.a = view;
            if (text == null) {
                throw new NullPointerException("Null text");
            } else {
                this.b = text;
                this.c = start;
                this.d = before;
                this.e = count;
            }
        }
    }

    @Override
    @NonNull
    public TextView a() {
        return this.a;
    }

    @Override
    @NonNull
    public CharSequence b() {
        return this.b;
    }

    @Override
    public int c() {
        return this.c;
    }

    @Override
    public int d() {
        return this.d;
    }

    @Override
    public int e() {
        return this.e;
    }

    @Override
    public String toString() {
        return "TextViewTextChangeEvent{view=" + this.a + ", text=" + this.b + ", start=" + this.c + ", before=" + this.d + ", count=" + this.e + "}";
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
            return(this.a.equals(that.a())) && (this.b.equals(that.b())) && (this.c == that.c()) && (this.d == that.d()) && (this.e == that.e());
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Mixes each field with the odd multiplier 1000003 in the same order as equals compares
        // them; equal events always hash equally.
        int h = 1;
        h *= 1000003;
        h ^= this.a.hashCode();
        h *= 1000003;
        h ^= this.b.hashCode();
        h *= 1000003;
        h ^= this.c;
        h *= 1000003;
        h ^= this.d;
        h *= 1000003;
        h ^= this.e;
        return h;
    }
}
