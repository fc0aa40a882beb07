lexer grammar PascalLexer;

// Token types 1-10 are read by PascalHighlighter. Pascal is case-insensitive.
tokens {
    String, Number, Punctuation, Type, Keyword, Identifier, Whitespace, Newline,
    BlockComment, LineComment
}

// Quoted strings and control characters such as #13#10, in any sequence.
String
    : ('\'' ~['\r\n]* '\'' | '#' ('$' [0-9a-fA-F]+ | [0-9]+))+
    ;

Number
    : [0-9]+ ('.' [0-9]+)? ([eE] [-+]? [0-9]+)?
    | '$' [0-9a-fA-F]+
    | '&' [0-7]+
    | '%' [01]+
    ;

Punctuation
    : [-+*/=<>:;,.()[\]^@]
    ;

Type
    : I N T E G E R | C A R D I N A L | S H O R T I N T | S M A L L I N T | L O N G I N T
    | I N T '6' '4' | B Y T E | W O R D | L O N G W O R D | Q W O R D | R E A L | S I N G L E
    | D O U B L E | E X T E N D E D | C U R R E N C Y | B O O L E A N | C H A R | W I D E C H A R
    | A N S I C H A R | S T R I N G | A N S I S T R I N G | W I D E S T R I N G
    | U N I C O D E S T R I N G | S H O R T S T R I N G | P C H A R | P O I N T E R | V A R I A N T
    | T E X T
    ;

Keyword
    : A B S O L U T E | A N D | A R R A Y | A S | A S M | B E G I N | C A S E | C L A S S
    | C O N S T | C O N S T R U C T O R | D E S T R U C T O R | D I V | D O | D O W N T O | E L S E
    | E N D | E X C E P T | E X P O R T S | F I L E | F I N A L L Y | F O R | F U N C T I O N
    | G O T O | I F | I M P L E M E N T A T I O N | I N | I N H E R I T E D | I N I T I A L I Z A T I O N
    | F I N A L I Z A T I O N | I N L I N E | I N T E R F A C E | I S | L A B E L | L I B R A R Y
    | M O D | N I L | N O T | O B J E C T | O F | O N | O R | O U T | P A C K E D | P R O C E D U R E
    | P R O G R A M | P R O P E R T Y | R A I S E | R E C O R D | R E P E A T | S E T | S H L | S H R
    | T H E N | T O | T R Y | T Y P E | U N I T | U N T I L | U S E S | V A R | W H I L E | W I T H
    | X O R | T R U E | F A L S E | P R I V A T E | P R O T E C T E D | P U B L I C | P U B L I S H E D
    | V I R T U A L | O V E R R I D E | A B S T R A C T | O V E R L O A D | F O R W A R D | E X T E R N A L
    ;

Identifier
    : '&'? [a-zA-Z_] [a-zA-Z_0-9]*
    ;

Whitespace
    : [ \t\f]+
    ;

Newline
    : '\r' '\n'?
    | '\n'
    ;

// { ... } and (* ... *), including compiler directives such as {$mode objfpc}.
BlockComment
    : '{' .*? '}'
    | '(*' .*? '*)'
    ;

LineComment
    : '//' ~[\r\n]*
    ;

fragment A : [aA] ; fragment B : [bB] ; fragment C : [cC] ; fragment D : [dD] ;
fragment E : [eE] ; fragment F : [fF] ; fragment G : [gG] ; fragment H : [hH] ;
fragment I : [iI] ; fragment J : [jJ] ; fragment K : [kK] ; fragment L : [lL] ;
fragment M : [mM] ; fragment N : [nN] ; fragment O : [oO] ; fragment P : [pP] ;
fragment Q : [qQ] ; fragment R : [rR] ; fragment S : [sS] ; fragment T : [tT] ;
fragment U : [uU] ; fragment V : [vV] ; fragment W : [wW] ; fragment X : [xX] ;
fragment Y : [yY] ; fragment Z : [zZ] ;
