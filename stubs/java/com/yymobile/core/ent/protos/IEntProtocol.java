// Stand-in for the host's ent protocol base (Java: maxType is read both as getMaxType() and as maxType).
package com.yymobile.core.ent.protos;

import com.yy.mobile.yyprotocol.core.Uint32;

public interface IEntProtocol {
    Uint32 getMaxType();

    Uint32 getMinType();
}
