/*
 * Holds only package-private mutable long fields and no methods, so the cipher classes in this
 * package read and write them directly. A Java long has 64 bits, so bit k of every field belongs
 * to lane k. A new instance starts with every field at zero, and a value stays until some step
 * overwrites it.
 */
package unnamed;

/**
 * The 64-lane bitsliced words that BitsliceCipher, BitslicedPermutation and BitslicedSbox share.
 */
final class CipherState {
    /**
     * No field is set in this class, so any field a step reads holds zero or whatever an earlier
     * step on the same instance left in it; the order in which steps run on one instance therefore
     * decides the result.
     */
    long A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X;
    long Y, Z, a, aA, aB, aC, aD, aF, aG, aH, aI, aJ, aK, aL, aM, aN, aO, aP, aQ, aR, aS, aT, aU, aV;
    long aW, aX, aY, aZ, aa, ac, ad, ae, af, ag, ah, ai, aj, ak, al, am, an, ao, ap, aq, ar, as, at, au;
    long av, aw, ax, ay, az, b, bA, bB, bC, bD, bE, bF, bG, bH, bI, bJ, bK, bL, bM, bN, bO, bP, bQ, bR;
    long bS, bT, bU, bV, bW, bX, bY, bZ, ba, bb, bc, bd, be, bf, bg, bh, bi, bj, bk, bl, bm, bo, bp, bq;
    long br, bs, bt, bu, bv, bw, bx, by, bz, c, cA, cB, cC, cD, cE, cF, cG, cH, cI, cJ, cK, cL, cM, ca;
    long cb, cc, cd, cf, cg, ch, ci, cj, ck, cm, cn, co, cp, cq, cr, ct, cu, cv, cx, cy, cz, d, e, g;
    long h, i, j, k, l, m, n, o, p, q, r, s, s0, s1, s2, s3, s4, s5, s6, s8, s9, s10, s11, s12;
    /**
     * The numbers in these names are part of the identifiers only; nothing in this class ties a
     * number to a bit position or a lane.
     */
    long s13, s14, s16, s17, s18, s20, s21, s22, s23, s24, s25, s26, s27, s28, s29, s30, s31, s32, s33, s34, s35, s36, s37, s38;
    long s39, s40, s41, s42, s43, s44, s45, s46, s47, s49, s50, s51, s52, s53, s54, s55, s56, s58, s59, s60, s61, s62, s63, s64;
    long s65, s66, s67, s68, s69, s70, s71, s72, s73, s74, s75, s76, s77, s78, s79, s80, s81, s82, s83, s84, s85, s86, s87, s88;
    long s89, s90, s91, s92, s93, s94, s95, s96, s97, s98, s99, s100, s101, s102, s103, s104, s105, s106, s107, s108, s109, s110, s111, s112;
    long s113, s114, s115, s116, s117, s118, s119, s120, s121, s122, s123, s124, s125, s126, s127, s128, s129, s130, s131, s132, s133, s134, s135, s136;
    long s137, s138, s139, s140, s141, s142, s143, s144, s145, s146, s147, s148, s149, s150, s151, s152, s153, s154, s155, s156, s157, s158, s159, s160;
    /**
     * Like the other fields, these are written and read only by code outside this class, so
     * renaming or removing one means changing every step that uses it.
     */
    long s161, s162, s163, s164, slice0, slice1, slice2, slice3, slice4, slice5, slice6, slice7, slice8, slice9, slice10, slice11, slice12, slice13, slice14, slice15, slice16, slice17, slice18, slice19;
    long slice20, slice22, slice23, slice25, slice26, slice27, slice28, slice29, slice30, slice31, slice32, slice33, slice34, slice35, slice36, slice37, slice38, slice39, slice40, slice41, slice43, slice45, slice46, slice47;
    long slice48, slice49, slice50, slice51, slice52, slice53, slice54, slice55, slice56, slice57, slice58, slice59, slice60, slice61, slice62, slice63, slice64, slice65, slice66, slice67, slice68, slice69, slice70, slice71;
    long slice72, slice73, slice74, slice75, slice76, slice77, slice78, slice79, slice80, slice81, slice82, slice85, slice86, slice87, slice88, slice89, slice91, slice92, slice93, slice94, slice95, slice96, slice97, slice98;
    long slice99, slice100, slice101, slice102, slice103, slice104, slice105, slice106, slice107, slice108, slice110, slice111, slice112, slice113, slice114, slice115, slice116, slice118, slice119, slice120, slice121, slice122, slice123, slice124;
    long slice125, slice126, slice127, slice128, slice129, slice130, slice131, slice132, slice133, slice134, slice135, slice136, slice137, slice138, slice139, slice140, slice141, slice142, slice143, slice144, slice145, slice146, slice147, slice149;
    long slice150, slice151, slice152, slice153, slice154, slice155, slice157, slice158, slice159, slice160, slice161, slice162, slice163, slice164, t, u, v, w, x, y, z;
}
