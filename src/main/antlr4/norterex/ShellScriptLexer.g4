lexer grammar ShellScriptLexer;

// Token types 1-31 are read by ShellScriptHighlighter: plain script text (1-16), the inside of
// ${...} (17-23), of "..." (24-26), of `...` (27-29), of $((...)) (30) and here-document
// lines (31). Command substitutions $(...) lex their content as script again.
tokens {
    Shebang, Comment, Keyword, Variable, ParamOpen, SingleQuoted, AnsiCQuoted, DoubleQuoteOpen,
    Number, Operator, Word, Whitespace, Newline, CommandSubstOpen, ArithOpen, BacktickOpen,
    ParamText, ParamOperator, ParamName, ParamNumber, ParamQuoted, ParamVariable, ParamClose,
    DqText, DqEscape, DqClose,
    BacktickText, BacktickEscape, BacktickClose,
    ArithOperator,
    HereDocLine
}

@members {
    // Delimiter of a here-document whose lines start after the current line.
    private String hereDocDelimiter;
    private boolean hereDocStripTabs;
    private boolean hereDocPending;

    private void startHereDoc(String text) {
        String delimiter = text.substring(2);
        hereDocStripTabs = delimiter.startsWith("-");
        if (hereDocStripTabs) {
            delimiter = delimiter.substring(1);
        }
        delimiter = delimiter.trim();
        if (delimiter.length() > 1 && (delimiter.charAt(0) == '\'' || delimiter.charAt(0) == '"')) {
            delimiter = delimiter.substring(1, delimiter.length() - 1);
        }
        hereDocDelimiter = delimiter;
        hereDocPending = true;
    }

    private void enterPendingHereDoc() {
        if (hereDocPending) {
            hereDocPending = false;
            pushMode(HEREDOC);
        }
    }

    private void endHereDocAt(String line) {
        String text = line.replaceAll("[\r\n]+$", "");
        if (hereDocStripTabs) {
            text = text.replaceAll("^\t+", "");
        }
        if (text.equals(hereDocDelimiter)) {
            popMode();
        }
    }

    // A closing parenthesis ends a command substitution or subshell only when one was opened.
    private void closeNested() {
        if (!_modeStack.isEmpty()) {
            popMode();
        }
    }
}

// The interpreter line at the very start of the script.
Shebang
    : {getLine() == 1 && getCharPositionInLine() == 0}? '#!' ~[\r\n]*
    ;

Comment
    : '#' ~[\r\n]*
    ;

Keyword
    : 'if' | 'then' | 'else' | 'elif' | 'fi' | 'case' | 'esac' | 'for' | 'select' | 'while'
    | 'until' | 'do' | 'done' | 'in' | 'function' | 'time' | '[[' | ']]' | 'return' | 'exit'
    | 'break' | 'continue' | 'local' | 'export' | 'readonly' | 'declare' | 'typeset' | 'unset'
    | 'shift' | 'source' | 'eval' | 'exec' | 'trap'
    ;

Variable
    : VariableRef
    ;

ParamOpen
    : '${' -> pushMode(PARAM)
    ;

SingleQuoted
    : '\'' ~'\''* '\''
    ;

AnsiCQuoted
    : '$\'' (~['\\] | '\\' .)* '\''
    ;

DoubleQuoteOpen
    : '$'? '"' -> pushMode(DQ)
    ;

Number
    : [0-9]+
    ;

HereDocStart
    : '<<' '-'? [ \t]* ([a-zA-Z_0-9]+ | '\'' ~'\''+ '\'' | '"' ~'"'+ '"') { startHereDoc(getText()); } -> type(Operator)
    ;

LeftParen
    : '(' -> type(Operator), pushMode(DEFAULT_MODE)
    ;

RightParen
    : ')' { closeNested(); } -> type(Operator)
    ;

Operator
    : ';;' | ';&' | ';;&' | '&&' | '||' | '|' | '|&' | '&' | ';' | '{' | '}' | '!'
    | '<' | '>' | '>>' | '<<<' | '<&' | '>&' | '&>' | '&>>' | '>|' | '<>'
    ;

Word
    : WordStart WordChar*
    ;

fragment WordStart
    : ~[ \t\r\n;&|()<>'"`$\\#{}]
    | '\\' ~[\r\n]
    ;

fragment WordChar
    : ~[ \t\r\n;&|()<>'"`$\\]
    | '\\' ~[\r\n]
    ;

Whitespace
    : [ \t\f]+
    | '\\' ('\r' '\n'? | '\n')
    ;

Newline
    : ('\r' '\n'? | '\n') { enterPendingHereDoc(); }
    ;

CommandSubstOpen
    : '$(' -> pushMode(DEFAULT_MODE)
    ;

ArithOpen
    : ('$((' | '((') -> pushMode(ARITH)
    ;

BacktickOpen
    : '`' -> pushMode(BACKTICK)
    ;

fragment VariableRef
    : '$' [a-zA-Z_] [a-zA-Z_0-9]*
    | '$' [0-9@*#?$!-]
    ;

mode PARAM;

ParamClose
    : '}' -> popMode
    ;

ParamName
    : [a-zA-Z_] [a-zA-Z_0-9]*
    ;

ParamNumber
    : [0-9]+
    ;

ParamOperator
    : ':-' | ':=' | ':+' | ':?' | '-' | '=' | '+' | '?' | '#' | '##' | '%' | '%%' | '/' | '//'
    | '/#' | '/%' | '^' | '^^' | ',' | ',,' | ':' | '!' | '@' | '*' | '[' | ']'
    ;

ParamQuoted
    : '\'' ~'\''* '\''
    ;

ParamVariable
    : VariableRef
    ;

ParamNestedOpen
    : '${' -> type(ParamOpen), pushMode(PARAM)
    ;

ParamSubstOpen
    : '$(' -> type(CommandSubstOpen), pushMode(DEFAULT_MODE)
    ;

ParamDoubleQuote
    : '"' -> type(DoubleQuoteOpen), pushMode(DQ)
    ;

ParamBacktick
    : '`' -> type(BacktickOpen), pushMode(BACKTICK)
    ;

ParamText
    : ('\\' . | ~[}$'"`\\a-zA-Z_0-9:=+?#%/^,!@*[\]-])+
    | '$'
    ;

mode DQ;

DqClose
    : '"' -> popMode
    ;

DqEscape
    : '\\' .
    ;

DqText
    : ~["\\$`]+
    | '$'
    ;

DqVariable
    : VariableRef -> type(Variable)
    ;

DqParamOpen
    : '${' -> type(ParamOpen), pushMode(PARAM)
    ;

DqSubstOpen
    : '$(' -> type(CommandSubstOpen), pushMode(DEFAULT_MODE)
    ;

DqArithOpen
    : '$((' -> type(ArithOpen), pushMode(ARITH)
    ;

DqBacktick
    : '`' -> type(BacktickOpen), pushMode(BACKTICK)
    ;

mode BACKTICK;

BacktickClose
    : '`' -> popMode
    ;

BacktickEscape
    : '\\' .
    ;

BacktickText
    : ~[`\\]+
    ;

mode ARITH;

ArithClose
    : '))' -> type(ArithOpen), popMode
    ;

ArithLeftParen
    : '(' -> type(ArithOperator), pushMode(ARITH)
    ;

ArithRightParen
    : ')' -> type(ArithOperator), popMode
    ;

ArithOperator
    : [-+*/%=<>!&|^~?:,]+
    ;

ArithWhitespace
    : [ \t\f\r\n]+ -> type(Whitespace)
    ;

ArithNumber
    : ([0-9]+ | '0' [xX] [0-9a-fA-F]+ | [0-9]+ '#' [0-9a-zA-Z@_]+) -> type(Number)
    ;

ArithName
    : [a-zA-Z_] [a-zA-Z_0-9]* -> type(Word)
    ;

ArithVariable
    : VariableRef -> type(Variable)
    ;

ArithParamOpen
    : '${' -> type(ParamOpen), pushMode(PARAM)
    ;

ArithSubstOpen
    : '$(' -> type(CommandSubstOpen), pushMode(DEFAULT_MODE)
    ;

mode HEREDOC;

HereDocLine
    : (~[\r\n]+ ('\r' '\n'? | '\n')? | '\r' '\n'? | '\n') { endHereDocAt(getText()); }
    ;
