package com.melnetec.superclean.bean.my;

/**
 * A document entry; nothing reads its content yet.
 */
public class BN_Doc {
}
