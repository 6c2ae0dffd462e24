/*
 * Turns a pattern string into a singly linked list of converters, tracking head and tail while
 * scanning the string once from left to right. Plain characters collect in a literal buffer. Each
 * '%' goes to parseSpecifier, which either adds text to that buffer for %% and %n, or flushes the
 * buffer as a LiteralConverter and lets parseConverter add a converter with its optional {option}.
 * Finished chains are kept in a static cache keyed by pattern, so later parsers of the same
 * pattern return the same converter instances. parse needs a non-null pattern, and
 * PatternLayoutImpl runs validate first, which trims the pattern and rejects blank input.
 */
package com.nd.hy.android.logger.core.pattern.converter;

import com.nd.hy.android.logger.core.exceptions.PatternException;
import com.nd.hy.android.logger.core.util.LogConstants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PatternParser{

    /**
     * Shared by all parsers: once a pattern is parsed, its chain stays here for the life of the
     * class. The key is the trimmed pattern when validate ran first.
     */
    private static Map<String, PatternConverter> CACHE = new ConcurrentHashMap<>();

    private String pattern;
    private PatternConverter head;
    private PatternConverter tail;

    public PatternParser(){
    }

    public PatternParser(String pattern){
        this.pattern = pattern;
    }

    /**
     * 校验
     */
    public boolean validate(){
        if(pattern == null){
            return false;
        }
        pattern = pattern.trim();
        return !"".equals(pattern);
    }

    /**
     * 解析pattern为Converter链表
     */
    public PatternConverter parse(){
        // A cache hit returns the earlier chain without scanning, so head is the cached node while
        // tail is left unset.
        head = CACHE.get(pattern);
        if(head != null){
            return head;
        }

        char current;
        StringBuilder literalBuffer = new StringBuilder(32);
        int i = 0;
        // Trace for the default pattern: Literal(""), Date{yyyy-MM-dd HH:mm:ss}, Literal(" ["),
        // FileName, Literal("]["), Level, Literal("] - "), Message, and finally a Literal holding
        // the line separator from %n.
        while (i < pattern.length()){
            current = pattern.charAt(i++);
            if(current == '%'){
                i = parseSpecifier(literalBuffer, i);
            }else{
                literalBuffer.append(current);
            }
        }

        // Flushes trailing text, such as that line separator, which no later converter would
        // otherwise emit.
        if(literalBuffer.length() > 0){
            addConverter(new LiteralConverter(literalBuffer.toString()));
            literalBuffer.setLength(0);
        }

        CACHE.put(pattern, head);

        return head;
    }

    /**
     * 解析转换符后{}中的option
     */
    private int parseOption(StringBuilder optionBuffer, int i){
        boolean inBrace = false;
        boolean done = false;
        while (i < pattern.length() && !done){
            char current = pattern.charAt(i++);
            switch (current){
                case '{':
                    inBrace = true;
                    break;
                case '}':
                    done = true;
                    break;
                default:
                    // Example: for "%p]" this reads ']' while outside braces, steps i back so ']'
                    // remains literal text, and returns an empty option. For "%d{HH:mm}" it
                    // collects "HH:mm" and returns the index after '}'. An unclosed brace collects
                    // characters up to the end of the pattern.
                    if(inBrace){
                        optionBuffer.append(current);
                    }else{
                        // 不属于option，退回该字符
                        i--;
                        done = true;
                    }
            }
        }

        return i;
    }

    /**
     * 增加一个PatternConverter至链表
     */
    private void addConverter(PatternConverter patternConverter){
        // In an empty list the new node becomes both head and tail; otherwise it is linked after
        // the current tail and becomes the new tail.
        if(head == null){
            head = patternConverter;
            tail = patternConverter;
        }else{
            tail.setNext(patternConverter);
            tail = patternConverter;
        }
    }

    /**
     * 解析转换符，返回对应的转换类
     */
    private int parseConverter(int i){
        PatternConverter patternConverter = null;

        // i points at the conversion character itself. An unknown character throws
        // PatternException, so the switch never leaves patternConverter null.
        char current = pattern.charAt(i++);
        switch (current){
            case 'C':
                patternConverter = new ClassNameConverter(true);
                break;
            case 'c':
                patternConverter = new ClassNameConverter(false);
                break;
            case 'd':
            case 'D':
                patternConverter = new DateConverter();
                break;
            case 'e':
            case 'E':
                patternConverter = new ThrowableConverter();
                break;
            case 'l':
                patternConverter = new LocationConverter();
                break;
            case 'M':
            case 'm':
                patternConverter = new MessageConverter();
                break;
            case 'L':
                patternConverter = new MethodConverter();
                break;
            case 'r':
            case 'R':
                patternConverter = new ElapsedTimeConverter();
                break;
            case 't':
            case 'T':
                patternConverter = new ThreadConverter();
                break;
            case 'p':
            case 'P':
                patternConverter = new LevelConverter();
                break;
            case 'f':
            case 'F':
                patternConverter = new FileNameConverter();
                break;
            default:
                throw new PatternException("Invalid pattern character '" + current + "'");
        }

        if(patternConverter != null){
            // 解析Option
            StringBuilder literalBuffer = new StringBuilder();
            // Every converter gets an option string, which is empty when no braces follow. It is
            // appended after the literal that parseSpecifier has already flushed.
            i = parseOption(literalBuffer, i);
            patternConverter.setPattern(literalBuffer.toString());
            addConverter(patternConverter);
        }

        return i;
    }

    /**
     * 解析%之后的字符：转义的%、换行符或转换符
     */
    private int parseSpecifier(StringBuilder literalBuffer, int i){
        char current;
        // On entry, i is the index just after '%', and reading this character moves i past it.
        current = pattern.charAt(i++);
        switch (current){
            case '%':
                literalBuffer.append(current);
                break;
            case 'n':
            case 'N':
                literalBuffer.append(LogConstants.LINE_SEPARATOR);
                break;
            default:
                // The pending literal is flushed even when empty, which keeps any text before the
                // specifier ahead of the converter in the output. i is then stepped back so
                // parseConverter reads the same character again.
                addConverter(new LiteralConverter(literalBuffer.toString()));
                literalBuffer.setLength(0);
                i = parseConverter(--i);
        }

        return i;
    }

}
