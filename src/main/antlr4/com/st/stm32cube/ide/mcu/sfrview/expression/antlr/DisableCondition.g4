/*
 * The C-like language of a CMSIS-SVD peripheral's disableCondition. The build generates DisableConditionParser and
 * DisableConditionLexer from this file (antlr4-maven-plugin); the listener files beside them in src/main/java are
 * the ones this grammar makes ANTLR write.
 */
grammar DisableCondition;

disableCondition : expr EOF ;

// C precedence: an earlier binary alternative binds more tightly
expr : '(' expr ')'                 # parentheses
     | expr '<<' expr               # opLShift
     | expr '>>' expr               # opRShift
     | expr '==' expr               # opEq
     | expr '!=' expr               # opNeq
     | expr '&' expr                # opBwAnd
     | expr '|' expr                # opBwOr
     | expr '&&' expr               # opLogAnd
     | expr '||' expr               # opLogOr
     | var                          # getVar
     | DEC                          # number
     | HEX                          # hex
     | BIN                          # binary
     | '*' (DEC | HEX | BIN)        # addr
     ;

// PERIPHERAL->REGISTER, or PERIPHERAL->REGISTER->FIELD
var : ID '->' ID ('->' ID)? ;

HEX : '0' [xX] [0-9a-fA-F]+ ;
BIN : '0' [bB] [01]+ ;
DEC : [0-9]+ ;
ID : [a-zA-Z_] [a-zA-Z0-9_]* ;
WS : [ \t\r\n]+ -> skip ;
