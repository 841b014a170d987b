package com.talravan.superpisti;

public final class R {

    private R() {}

    public static final class anim {

        private anim() {}

        public static final int a = 0x7f010019;
    }

    public static final class color {

        private color() {}

        public static final int a = 0x7f06002f;
        public static final int b = 0x7f060030;
        public static final int c = 0x7f060031;
        public static final int d = 0x7f060032;
        public static final int e = 0x7f060033;
        public static final int f = 0x7f060034;
        public static final int g = 0x7f060061;
        public static final int h = 0x7f060062;
        public static final int i = 0x7f060063;
        public static final int j = 0x7f060064;
        public static final int k = 0x7f060065;
        public static final int l = 0x7f060066;
        public static final int m = 0x7f060067;
        public static final int n = 0x7f060068;
        public static final int o = 0x7f060069;
        public static final int p = 0x7f06006a;
    }

    public static final class drawable {

        private drawable() {}

        public static final int A = 0x7f080074;
        public static final int A0 = 0x7f080112;
        public static final int A1 = 0x7f080146;
        public static final int A2 = 0x7f080189;
        public static final int B = 0x7f080075;
        public static final int B0 = 0x7f080113;
        public static final int B1 = 0x7f080147;
        public static final int B2 = 0x7f08018a;
        public static final int C = 0x7f080076;
        public static final int C0 = 0x7f080114;
        public static final int C1 = 0x7f080148;
        public static final int C2 = 0x7f08018b;
        public static final int D = 0x7f080077;
        public static final int D0 = 0x7f080115;
        public static final int D1 = 0x7f080149;
        public static final int D2 = 0x7f08018c;
        public static final int E = 0x7f080078;
        public static final int E0 = 0x7f080116;
        public static final int E1 = 0x7f08014a;
        public static final int E2 = 0x7f08018d;
        public static final int F = 0x7f08008c;
        public static final int F0 = 0x7f080117;
        public static final int F1 = 0x7f08014b;
        public static final int F2 = 0x7f08018e;
        public static final int G = 0x7f08008d;
        public static final int G0 = 0x7f080118;
        public static final int G1 = 0x7f08014c;
        public static final int G2 = 0x7f08018f;
        public static final int H = 0x7f0800dd;
        public static final int H0 = 0x7f080119;
        public static final int H1 = 0x7f08014d;
        public static final int H2 = 0x7f080190;
        public static final int I = 0x7f0800de;
        public static final int I0 = 0x7f08011a;
        public static final int I1 = 0x7f08014e;
        public static final int I2 = 0x7f080191;
        public static final int J = 0x7f0800df;
        public static final int J0 = 0x7f08011b;
        public static final int J1 = 0x7f08015c;
        public static final int J2 = 0x7f080192;
        public static final int K = 0x7f0800e0;
        public static final int K0 = 0x7f08011c;
        public static final int K1 = 0x7f08015f;
        public static final int K2 = 0x7f080193;
        public static final int L = 0x7f0800e1;
        public static final int L0 = 0x7f08011d;
        public static final int L1 = 0x7f080160;
        public static final int L2 = 0x7f080194;
        public static final int M = 0x7f0800e2;
        public static final int M0 = 0x7f08011e;
        public static final int M1 = 0x7f080161;
        public static final int M2 = 0x7f080196;
        public static final int N = 0x7f0800e3;
        public static final int N0 = 0x7f08011f;
        public static final int N1 = 0x7f080162;
        public static final int N2 = 0x7f08019a;
        public static final int O = 0x7f0800e4;
        public static final int O0 = 0x7f080120;
        public static final int O1 = 0x7f080163;
        public static final int O2 = 0x7f08019b;
        public static final int P = 0x7f0800e7;
        public static final int P0 = 0x7f080121;
        public static final int P1 = 0x7f080164;
        public static final int P2 = 0x7f08019c;
        public static final int Q = 0x7f0800e8;
        public static final int Q0 = 0x7f080122;
        public static final int Q1 = 0x7f080165;
        public static final int Q2 = 0x7f08019d;
        public static final int R = 0x7f0800e9;
        public static final int R0 = 0x7f080123;
        public static final int R1 = 0x7f080166;
        public static final int R2 = 0x7f08019e;
        public static final int S = 0x7f0800ea;
        public static final int S0 = 0x7f080124;
        public static final int S1 = 0x7f080167;
        public static final int S2 = 0x7f08019f;
        public static final int T = 0x7f0800eb;
        public static final int T0 = 0x7f080125;
        public static final int T1 = 0x7f080168;
        public static final int T2 = 0x7f0801a0;
        public static final int U = 0x7f0800ec;
        public static final int U0 = 0x7f080126;
        public static final int U1 = 0x7f080169;
        public static final int U2 = 0x7f0801a1;
        public static final int V = 0x7f0800ed;
        public static final int V0 = 0x7f080127;
        public static final int V1 = 0x7f08016a;
        public static final int V2 = 0x7f0801a2;
        public static final int W = 0x7f0800ee;
        public static final int W0 = 0x7f080128;
        public static final int W1 = 0x7f08016b;
        public static final int W2 = 0x7f0801a3;
        public static final int X = 0x7f0800ef;
        public static final int X0 = 0x7f080129;
        public static final int X1 = 0x7f08016c;
        public static final int X2 = 0x7f0801a4;
        public static final int Y = 0x7f0800f0;
        public static final int Y0 = 0x7f08012a;
        public static final int Y1 = 0x7f08016d;
        public static final int Y2 = 0x7f0801a5;
        public static final int Z = 0x7f0800f1;
        public static final int Z0 = 0x7f08012b;
        public static final int Z1 = 0x7f08016e;
        public static final int Z2 = 0x7f0801a6;
        public static final int a = 0x7f080052;
        public static final int a0 = 0x7f0800f2;
        public static final int a1 = 0x7f08012c;
        public static final int a2 = 0x7f08016f;
        public static final int a3 = 0x7f0801a7;
        public static final int b = 0x7f080053;
        public static final int b0 = 0x7f0800f3;
        public static final int b1 = 0x7f08012d;
        public static final int b2 = 0x7f080170;
        public static final int b3 = 0x7f0801a8;
        public static final int c = 0x7f080054;
        public static final int c0 = 0x7f0800f4;
        public static final int c1 = 0x7f08012e;
        public static final int c2 = 0x7f080171;
        public static final int c3 = 0x7f0801a9;
        public static final int d = 0x7f080055;
        public static final int d0 = 0x7f0800f5;
        public static final int d1 = 0x7f08012f;
        public static final int d2 = 0x7f080172;
        public static final int d3 = 0x7f0801aa;
        public static final int e = 0x7f080056;
        public static final int e0 = 0x7f0800f6;
        public static final int e1 = 0x7f080130;
        public static final int e2 = 0x7f080173;
        public static final int e3 = 0x7f0801ab;
        public static final int f = 0x7f080057;
        public static final int f0 = 0x7f0800f7;
        public static final int f1 = 0x7f080131;
        public static final int f2 = 0x7f080174;
        public static final int g = 0x7f080058;
        public static final int g0 = 0x7f0800f8;
        public static final int g1 = 0x7f080132;
        public static final int g2 = 0x7f080175;
        public static final int h = 0x7f080059;
        public static final int h0 = 0x7f0800f9;
        public static final int h1 = 0x7f080133;
        public static final int h2 = 0x7f080176;
        public static final int i = 0x7f08005a;
        public static final int i0 = 0x7f0800fa;
        public static final int i1 = 0x7f080134;
        public static final int i2 = 0x7f080177;
        public static final int j = 0x7f08005b;
        public static final int j0 = 0x7f0800fb;
        public static final int j1 = 0x7f080135;
        public static final int j2 = 0x7f080178;
        public static final int k = 0x7f08005c;
        public static final int k0 = 0x7f0800fc;
        public static final int k1 = 0x7f080136;
        public static final int k2 = 0x7f080179;
        public static final int l = 0x7f080065;
        public static final int l0 = 0x7f0800fd;
        public static final int l1 = 0x7f080137;
        public static final int l2 = 0x7f08017a;
        public static final int m = 0x7f080066;
        public static final int m0 = 0x7f0800fe;
        public static final int m1 = 0x7f080138;
        public static final int m2 = 0x7f08017b;
        public static final int n = 0x7f080067;
        public static final int n0 = 0x7f0800ff;
        public static final int n1 = 0x7f080139;
        public static final int n2 = 0x7f08017c;
        public static final int o = 0x7f080068;
        public static final int o0 = 0x7f080100;
        public static final int o1 = 0x7f08013a;
        public static final int o2 = 0x7f08017d;
        public static final int p = 0x7f080069;
        public static final int p0 = 0x7f080101;
        public static final int p1 = 0x7f08013b;
        public static final int p2 = 0x7f08017e;
        public static final int q = 0x7f08006a;
        public static final int q0 = 0x7f080102;
        public static final int q1 = 0x7f08013c;
        public static final int q2 = 0x7f08017f;
        public static final int r = 0x7f08006b;
        public static final int r0 = 0x7f080109;
        public static final int r1 = 0x7f08013d;
        public static final int r2 = 0x7f080180;
        public static final int s = 0x7f08006c;
        public static final int s0 = 0x7f08010a;
        public static final int s1 = 0x7f08013e;
        public static final int s2 = 0x7f080181;
        public static final int t = 0x7f08006d;
        public static final int t0 = 0x7f08010b;
        public static final int t1 = 0x7f08013f;
        public static final int t2 = 0x7f080182;
        public static final int u = 0x7f08006e;
        public static final int u0 = 0x7f08010c;
        public static final int u1 = 0x7f080140;
        public static final int u2 = 0x7f080183;
        public static final int v = 0x7f08006f;
        public static final int v0 = 0x7f08010d;
        public static final int v1 = 0x7f080141;
        public static final int v2 = 0x7f080184;
        public static final int w = 0x7f080070;
        public static final int w0 = 0x7f08010e;
        public static final int w1 = 0x7f080142;
        public static final int w2 = 0x7f080185;
        public static final int x = 0x7f080071;
        public static final int x0 = 0x7f08010f;
        public static final int x1 = 0x7f080143;
        public static final int x2 = 0x7f080186;
        public static final int y = 0x7f080072;
        public static final int y0 = 0x7f080110;
        public static final int y1 = 0x7f080144;
        public static final int y2 = 0x7f080187;
        public static final int z = 0x7f080073;
        public static final int z0 = 0x7f080111;
        public static final int z1 = 0x7f080145;
        public static final int z2 = 0x7f080188;
    }

    public static final class id {

        private id() {}

        public static final int A = 0x7f0a011c;
        public static final int B = 0x7f0a011d;
        public static final int C = 0x7f0a011e;
        public static final int D = 0x7f0a011f;
        public static final int E = 0x7f0a0120;
        public static final int F = 0x7f0a0121;
        public static final int G = 0x7f0a0122;
        public static final int H = 0x7f0a0123;
        public static final int I = 0x7f0a0124;
        public static final int J = 0x7f0a0125;
        public static final int K = 0x7f0a0126;
        public static final int L = 0x7f0a0127;
        public static final int M = 0x7f0a0128;
        public static final int N = 0x7f0a0129;
        public static final int O = 0x7f0a012a;
        public static final int P = 0x7f0a012b;
        public static final int Q = 0x7f0a0132;
        public static final int a = 0x7f0a0002;
        public static final int b = 0x7f0a0045;
        public static final int c = 0x7f0a0048;
        public static final int d = 0x7f0a00aa;
        public static final int e = 0x7f0a00b1;
        public static final int f = 0x7f0a00c1;
        public static final int g = 0x7f0a00c2;
        public static final int h = 0x7f0a00d1;
        public static final int i = 0x7f0a00e1;
        public static final int j = 0x7f0a00ea;
        public static final int k = 0x7f0a0106;
        public static final int l = 0x7f0a010d;
        public static final int m = 0x7f0a010e;
        public static final int n = 0x7f0a010f;
        public static final int o = 0x7f0a0110;
        public static final int p = 0x7f0a0111;
        public static final int q = 0x7f0a0112;
        public static final int r = 0x7f0a0113;
        public static final int s = 0x7f0a0114;
        public static final int t = 0x7f0a0115;
        public static final int u = 0x7f0a0116;
        public static final int v = 0x7f0a0117;
        public static final int w = 0x7f0a0118;
        public static final int x = 0x7f0a0119;
        public static final int y = 0x7f0a011a;
        public static final int z = 0x7f0a011b;
    }

    public static final class layout {

        private layout() {}

        public static final int a = 0x7f0d001c;
        public static final int b = 0x7f0d001d;
        public static final int c = 0x7f0d001e;
        public static final int d = 0x7f0d001f;
        public static final int e = 0x7f0d0020;
        public static final int f = 0x7f0d0021;
        public static final int g = 0x7f0d0022;
        public static final int h = 0x7f0d0023;
        public static final int i = 0x7f0d0024;
        public static final int j = 0x7f0d0025;
        public static final int k = 0x7f0d0037;
    }

    public static final class mipmap {

        private mipmap() {}

        public static final int a = 0x7f0e0000;
    }

    public static final class dimen {

        private dimen() {}

        public static final int a = 0x7f100005;
        public static final int b = 0x7f10000c;
        public static final int c = 0x7f100011;
        public static final int d = 0x7f100025;
        public static final int e = 0x7f100026;
        public static final int f = 0x7f100035;
    }

    public static final class string {

        private string() {}

        public static final int a = 0x7f11001b;
        public static final int b = 0x7f11001d;
        public static final int c = 0x7f11001e;
        public static final int d = 0x7f11001f;
        public static final int e = 0x7f110020;
        public static final int f = 0x7f110021;

        public static final int g = 0x7f110022;
        public static final int h = 0x7f110023;
        public static final int i = 0x7f110024;
        public static final int j = 0x7f110025;
        public static final int k = 0x7f110026;
        public static final int l = 0x7f110027;
        public static final int m = 0x7f110028;
        public static final int n = 0x7f110029;
        public static final int o = 0x7f11002a;
        public static final int p = 0x7f11002b;

        public static final int q = 0x7f11002c;
        public static final int r = 0x7f11002d;
        public static final int s = 0x7f11002e;
        public static final int t = 0x7f11002f;
        public static final int u = 0x7f110030;
        public static final int v = 0x7f110031;
        public static final int w = 0x7f110032;
        public static final int x = 0x7f110033;
        public static final int y = 0x7f110034;
        public static final int z = 0x7f11003c;
        public static final int A = 0x7f11003d;
        public static final int B = 0x7f11003e;
        public static final int C = 0x7f11003f;
        public static final int D = 0x7f110040;
        public static final int E = 0x7f110041;
        public static final int F = 0x7f110042;
        public static final int G = 0x7f110043;
        public static final int H = 0x7f110057;
        public static final int I = 0x7f110058;
        public static final int J = 0x7f110059;
        public static final int K = 0x7f11005a;
        public static final int L = 0x7f11005b;
        public static final int M = 0x7f11005c;
        public static final int N = 0x7f11005d;
        public static final int O = 0x7f11005e;
        public static final int P = 0x7f110098;
        public static final int Q = 0x7f110099;
        public static final int R = 0x7f11009a;
        public static final int S = 0x7f11009b;
        public static final int T = 0x7f11009c;
        public static final int U = 0x7f11009d;
        public static final int V = 0x7f11009e;
        public static final int W = 0x7f11009f;
        public static final int X = 0x7f1100a0;
        public static final int Y = 0x7f1100a1;
        public static final int Z = 0x7f1100a2;
        public static final int A0 = 0x7f1100cb;
        public static final int A1 = 0x7f110108;
        public static final int B0 = 0x7f1100cc;
        public static final int B1 = 0x7f110109;
        public static final int C0 = 0x7f1100cd;
        public static final int C1 = 0x7f11010a;
        public static final int D0 = 0x7f1100ce;
        public static final int D1 = 0x7f11010b;
        public static final int E0 = 0x7f1100cf;
        public static final int E1 = 0x7f11010c;
        public static final int F0 = 0x7f1100d0;
        public static final int F1 = 0x7f11010d;
        public static final int G0 = 0x7f1100d1;
        public static final int G1 = 0x7f11010e;
        public static final int H0 = 0x7f1100d2;
        public static final int H1 = 0x7f11010f;
        public static final int I0 = 0x7f1100d3;
        public static final int I1 = 0x7f110110;
        public static final int J0 = 0x7f1100d4;
        public static final int J1 = 0x7f110111;
        public static final int K0 = 0x7f1100d5;
        public static final int K1 = 0x7f110112;
        public static final int L0 = 0x7f1100d6;
        public static final int L1 = 0x7f110113;
        public static final int M0 = 0x7f1100d7;
        public static final int M1 = 0x7f110114;
        public static final int N0 = 0x7f1100d8;
        public static final int N1 = 0x7f110115;
        public static final int O0 = 0x7f1100d9;
        public static final int O1 = 0x7f110116;
        public static final int P0 = 0x7f1100da;
        public static final int P1 = 0x7f110117;
        public static final int Q0 = 0x7f1100db;
        public static final int Q1 = 0x7f110118;
        public static final int R0 = 0x7f1100dc;
        public static final int R1 = 0x7f110119;
        public static final int S0 = 0x7f1100dd;
        public static final int S1 = 0x7f11011a;
        public static final int T0 = 0x7f1100de;
        public static final int T1 = 0x7f11011b;
        public static final int U0 = 0x7f1100df;
        public static final int U1 = 0x7f11011d;
        public static final int V0 = 0x7f1100e0;
        public static final int V1 = 0x7f11011e;
        public static final int W0 = 0x7f1100e1;
        public static final int W1 = 0x7f11011f;
        public static final int X0 = 0x7f1100e2;
        public static final int X1 = 0x7f110120;
        public static final int Y0 = 0x7f1100e3;
        public static final int Y1 = 0x7f110121;
        public static final int Z0 = 0x7f1100e4;
        public static final int Z1 = 0x7f110122;
        public static final int a0 = 0x7f1100a3;
        public static final int a1 = 0x7f1100e5;
        public static final int a2 = 0x7f110123;
        public static final int b0 = 0x7f1100a4;
        public static final int b1 = 0x7f1100e6;
        public static final int b2 = 0x7f110124;
        public static final int c0 = 0x7f1100a5;
        public static final int c1 = 0x7f1100ee;
        public static final int c2 = 0x7f110125;
        public static final int d0 = 0x7f1100a6;
        public static final int d1 = 0x7f1100ef;
        public static final int d2 = 0x7f110126;
        public static final int e0 = 0x7f1100a7;
        public static final int e1 = 0x7f1100f0;
        public static final int e2 = 0x7f110127;
        public static final int f0 = 0x7f1100a8;
        public static final int f1 = 0x7f1100f2;
        public static final int f2 = 0x7f110128;
        public static final int g0 = 0x7f1100a9;
        public static final int g1 = 0x7f1100f3;
        public static final int g2 = 0x7f110129;
        public static final int h0 = 0x7f1100aa;
        public static final int h1 = 0x7f1100f4;
        public static final int h2 = 0x7f11012a;
        public static final int i0 = 0x7f1100ab;
        public static final int i1 = 0x7f1100f5;
        public static final int i2 = 0x7f11012b;
        public static final int j0 = 0x7f1100ac;
        public static final int j1 = 0x7f1100f6;
        public static final int j2 = 0x7f11012c;
        public static final int k0 = 0x7f1100ad;
        public static final int k1 = 0x7f1100f7;
        public static final int k2 = 0x7f11012d;
        public static final int l0 = 0x7f1100ae;
        public static final int l1 = 0x7f1100f8;
        public static final int m0 = 0x7f1100af;
        public static final int m1 = 0x7f1100f9;
        public static final int n0 = 0x7f1100b0;
        public static final int n1 = 0x7f1100fa;
        public static final int o0 = 0x7f1100b1;
        public static final int o1 = 0x7f1100fb;
        public static final int p0 = 0x7f1100b2;
        public static final int p1 = 0x7f1100fc;
        public static final int q0 = 0x7f1100b3;
        public static final int q1 = 0x7f1100fd;
        public static final int r0 = 0x7f1100b4;
        public static final int r1 = 0x7f1100fe;
        public static final int s0 = 0x7f1100b5;
        public static final int s1 = 0x7f1100ff;
        public static final int t0 = 0x7f1100b6;
        public static final int t1 = 0x7f110100;
        public static final int u0 = 0x7f1100b7;
        public static final int u1 = 0x7f110101;
        public static final int v0 = 0x7f1100be;
        public static final int v1 = 0x7f110103;
        public static final int w0 = 0x7f1100bf;
        public static final int w1 = 0x7f110104;
        public static final int x0 = 0x7f1100c0;
        public static final int x1 = 0x7f110105;
        public static final int y0 = 0x7f1100c1;
        public static final int y1 = 0x7f110106;
        public static final int z0 = 0x7f1100ca;
        public static final int z1 = 0x7f110107;
    }

    public static final class style {

        private style() {}

        public static final int a = 0x7f120005;
        public static final int b = 0x7f1200a2;
        public static final int c = 0x7f1200c3;
        public static final int d = 0x7f1200c4;
        public static final int e = 0x7f1200c5;
        public static final int f = 0x7f1200c6;
        public static final int g = 0x7f1200c7;
        public static final int h = 0x7f1200c8;
        public static final int i = 0x7f1200c9;
        public static final int j = 0x7f1200ca;
        public static final int k = 0x7f1200cb;
        public static final int l = 0x7f1200cc;
        public static final int m = 0x7f120146;
        public static final int n = 0x7f120147;
        public static final int o = 0x7f120148;
        public static final int p = 0x7f120149;
        public static final int q = 0x7f12014a;
        public static final int r = 0x7f12014b;
        public static final int s = 0x7f12014c;
        public static final int t = 0x7f12014d;
        public static final int u = 0x7f12014e;

        public static final int v = 0x7f12013b;
    }
}
