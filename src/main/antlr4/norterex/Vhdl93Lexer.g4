lexer grammar Vhdl93Lexer;

// Token types 1-9 are read by Vhdl93Highlighter. VHDL is case-insensitive.
tokens {
    String, Literal, Punctuation, Keyword, Identifier, Whitespace, Newline, LineComment,
    BlockComment
}

// Strings and bit strings such as X"FF" or B"1010".
String
    : [bBoOxX]? '"' (~["\r\n] | '""')* '"'
    ;

// Numbers (also based ones such as 16#FF#) and character literals.
Literal
    : [0-9] [0-9_]* ('.' [0-9_]+)? ([eE] [-+]? [0-9_]+)?
    | [0-9]+ '#' [0-9a-fA-F_]+ ('.' [0-9a-fA-F_]+)? '#' ([eE] [-+]? [0-9_]+)?
    | '\'' . '\''
    ;

Punctuation
    : [-+*/&=<>:;,.()|'[\]]
    | '=>' | '**' | ':=' | '/=' | '>=' | '<=' | '<>'
    ;

Keyword
    : A B S | A C C E S S | A F T E R | A L I A S | A L L | A N D | A R C H I T E C T U R E | A R R A Y
    | A S S E R T | A T T R I B U T E | B E G I N | B L O C K | B O D Y | B U F F E R | B U S | C A S E
    | C O M P O N E N T | C O N F I G U R A T I O N | C O N S T A N T | D I S C O N N E C T | D O W N T O
    | E L S E | E L S I F | E N D | E N T I T Y | E X I T | F I L E | F O R | F U N C T I O N
    | G E N E R A T E | G E N E R I C | G R O U P | G U A R D E D | I F | I M P U R E | I N
    | I N E R T I A L | I N O U T | I S | L A B E L | L I B R A R Y | L I N K A G E | L I T E R A L
    | L O O P | M A P | M O D | N A N D | N E W | N E X T | N O R | N O T | N U L L | O F | O N
    | O P E N | O R | O T H E R S | O U T | P A C K A G E | P O R T | P O S T P O N E D | P R O C E D U R E
    | P R O C E S S | P U R E | R A N G E | R E C O R D | R E G I S T E R | R E J E C T | R E M
    | R E P O R T | R E T U R N | R O L | R O R | S E L E C T | S E V E R I T Y | S I G N A L
    | S H A R E D | S L A | S L L | S R A | S R L | S U B T Y P E | T H E N | T O | T R A N S P O R T
    | T Y P E | U N A F F E C T E D | U N I T S | U N T I L | U S E | V A R I A B L E | W A I T | W H E N
    | W H I L E | W I T H | X N O R | X O R
    ;

// Basic and extended (\...\) identifiers.
Identifier
    : [a-zA-Z] ('_'? [a-zA-Z0-9])*
    | '\\' ~[\\\r\n]+ '\\'
    ;

Whitespace
    : [ \t\f]+
    ;

Newline
    : '\r' '\n'?
    | '\n'
    ;

LineComment
    : '--' ~[\r\n]*
    ;

BlockComment
    : '/*' .*? '*/'
    ;

fragment A : [aA] ; fragment B : [bB] ; fragment C : [cC] ; fragment D : [dD] ;
fragment E : [eE] ; fragment F : [fF] ; fragment G : [gG] ; fragment H : [hH] ;
fragment I : [iI] ; fragment J : [jJ] ; fragment K : [kK] ; fragment L : [lL] ;
fragment M : [mM] ; fragment N : [nN] ; fragment O : [oO] ; fragment P : [pP] ;
fragment Q : [qQ] ; fragment R : [rR] ; fragment S : [sS] ; fragment T : [tT] ;
fragment U : [uU] ; fragment V : [vV] ; fragment W : [wW] ; fragment X : [xX] ;
fragment Y : [yY] ; fragment Z : [zZ] ;
