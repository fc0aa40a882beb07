lexer grammar VLexer;

// Verilog. Token types 1-14 are read by VHighlighter.
tokens {
    SystemName, String, Number, Punctuation, Type, Keyword, MacroName, Identifier, Operator,
    Whitespace, Newline, BlockComment, LineComment, Directive
}

// Compiler directives with the rest of their line, e.g. `define WIDTH 8
Directive
    : '`' ('define' | 'undef' | 'include' | 'timescale' | 'ifdef' | 'ifndef' | 'elsif' | 'else'
    | 'endif' | 'resetall' | 'celldefine' | 'endcelldefine' | 'default_nettype' | 'line'
    | 'pragma' | 'begin_keywords' | 'end_keywords' | 'nounconnected_drive'
    | 'unconnected_drive') ~[\r\n]*
    ;

// System tasks and functions such as $display.
SystemName
    : '$' [a-zA-Z_0-9$]+
    ;

String
    : '"' (~["\\\r\n] | '\\' .)* '"'
    ;

// Plain, real and sized numbers such as 8'hFF or 'b1010.
Number
    : [0-9] [0-9_]* ('.' [0-9_]+)? ([eE] [-+]? [0-9_]+)?
    | [0-9]* [ \t]* '\'' [sS]? [bBoOdDhH] [ \t]* [0-9a-fA-FxXzZ?_]+
    | '\'' [01xXzZ]
    ;

Punctuation
    : [;,.:()[\]{}#@]
    ;

Type
    : 'wire' | 'reg' | 'integer' | 'real' | 'realtime' | 'time' | 'tri' | 'tri0' | 'tri1'
    | 'triand' | 'trior' | 'trireg' | 'wand' | 'wor' | 'supply0' | 'supply1' | 'logic' | 'bit'
    | 'byte' | 'shortint' | 'int' | 'longint' | 'signed' | 'unsigned' | 'genvar' | 'event'
    | 'parameter' | 'localparam' | 'input' | 'output' | 'inout'
    ;

Keyword
    : 'always' | 'and' | 'assign' | 'automatic' | 'begin' | 'buf' | 'bufif0' | 'bufif1' | 'case'
    | 'casex' | 'casez' | 'cell' | 'cmos' | 'config' | 'deassign' | 'default' | 'defparam'
    | 'design' | 'disable' | 'edge' | 'else' | 'end' | 'endcase' | 'endconfig' | 'endfunction'
    | 'endgenerate' | 'endmodule' | 'endprimitive' | 'endspecify' | 'endtable' | 'endtask'
    | 'for' | 'force' | 'forever' | 'fork' | 'function' | 'generate' | 'highz0' | 'highz1'
    | 'if' | 'ifnone' | 'initial' | 'instance' | 'join' | 'large' | 'liblist' | 'library'
    | 'macromodule' | 'medium' | 'module' | 'nand' | 'negedge' | 'nmos' | 'nor' | 'not'
    | 'notif0' | 'notif1' | 'or' | 'posedge' | 'primitive' | 'pull0' | 'pull1' | 'pulldown'
    | 'pullup' | 'release' | 'repeat' | 'rnmos' | 'rpmos' | 'rtran' | 'rtranif0' | 'rtranif1'
    | 'scalared' | 'small' | 'specify' | 'specparam' | 'strong0' | 'strong1' | 'table' | 'task'
    | 'tran' | 'tranif0' | 'tranif1' | 'use' | 'vectored' | 'wait' | 'weak0' | 'weak1' | 'while'
    | 'xnor' | 'xor' | 'always_comb' | 'always_ff' | 'always_latch' | 'typedef' | 'enum'
    | 'struct' | 'packed' | 'interface' | 'endinterface' | 'modport' | 'import' | 'package'
    | 'endpackage' | 'return'
    ;

// Uses of macros defined with `define.
MacroName
    : '`' [a-zA-Z_] [a-zA-Z_0-9]*
    ;

Identifier
    : [a-zA-Z_] [a-zA-Z_0-9$]*
    | '\\' ~[ \t\r\n]+
    ;

Operator
    : [-+*/%=<>!&|^~?]
    | '==' | '!=' | '===' | '!==' | '<=' | '>=' | '&&' | '||' | '<<' | '>>' | '<<<' | '>>>'
    | '**' | '~&' | '~|' | '~^' | '^~' | '->'
    ;

Whitespace
    : [ \t\f]+
    ;

Newline
    : '\r' '\n'?
    | '\n'
    ;

BlockComment
    : '/*' .*? '*/'
    ;

LineComment
    : '//' ~[\r\n]*
    ;
