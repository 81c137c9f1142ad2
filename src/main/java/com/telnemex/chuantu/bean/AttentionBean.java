/*
 * Holds a serializable set of AttentionU lists, one field per letter A to Z plus "other", each
 * with its own getter and setter. Every list stays null until its setter is called, so readers
 * must null-check each bucket. AttentionU carries one followed user's id, head image URL, nick
 * name, remark and follow channel.
 */
package com.telnemex.chuantu.bean;

import java.io.Serializable;
import java.util.List;

public class AttentionBean implements Serializable
{

	/**
	 * Any change that alters this number makes older serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1076612562269356458L;

	// followed users grouped by the first letter of their name
	private List<AttentionU> other;
	/**
	 * The letter fields use uppercase single-letter names. The accessors are getA/setA through
	 * getZ/setZ, and each setter takes the lowercase letter as its parameter.
	 */
	private List<AttentionU> A;
	private List<AttentionU> B;
	private List<AttentionU> C;
	private List<AttentionU> D;
	private List<AttentionU> E;
	private List<AttentionU> F;
	private List<AttentionU> G;
	private List<AttentionU> H;
	private List<AttentionU> I;
	private List<AttentionU> J;
	private List<AttentionU> K;
	private List<AttentionU> L;
	private List<AttentionU> M;
	private List<AttentionU> N;
	private List<AttentionU> O;
	private List<AttentionU> P;
	private List<AttentionU> Q;
	private List<AttentionU> R;
	private List<AttentionU> S;
	private List<AttentionU> T;
	private List<AttentionU> U;
	private List<AttentionU> V;
	private List<AttentionU> W;
	private List<AttentionU> X;
	private List<AttentionU> Y;
	private List<AttentionU> Z;

	/**
	 * Returns the stored list reference, so changes through it change this bean. The same holds
	 * for each letter getter.
	 */
	public List<AttentionU> getOther()
	{
		return other;
	}

	public void setOther(List<AttentionU> other)
	{
		this.other = other;
	}

	public List<AttentionU> getA()
	{
		return A;
	}

	/**
	 * The parameter differs from the field only in case, so no "this." is needed here, unlike
	 * setOther.
	 */
	public void setA(List<AttentionU> a)
	{
		A = a;
	}

	public List<AttentionU> getB()
	{
		return B;
	}

	public void setB(List<AttentionU> b)
	{
		B = b;
	}

	public List<AttentionU> getC()
	{
		return C;
	}

	public void setC(List<AttentionU> c)
	{
		C = c;
	}

	public List<AttentionU> getD()
	{
		return D;
	}

	public void setD(List<AttentionU> d)
	{
		D = d;
	}

	public List<AttentionU> getE()
	{
		return E;
	}

	public void setE(List<AttentionU> e)
	{
		E = e;
	}

	public List<AttentionU> getF()
	{
		return F;
	}

	public void setF(List<AttentionU> f)
	{
		F = f;
	}

	public List<AttentionU> getG()
	{
		return G;
	}

	public void setG(List<AttentionU> g)
	{
		G = g;
	}

	public List<AttentionU> getH()
	{
		return H;
	}

	public void setH(List<AttentionU> h)
	{
		H = h;
	}

	public List<AttentionU> getI()
	{
		return I;
	}

	public void setI(List<AttentionU> i)
	{
		I = i;
	}

	public List<AttentionU> getJ()
	{
		return J;
	}

	public void setJ(List<AttentionU> j)
	{
		J = j;
	}

	public List<AttentionU> getK()
	{
		return K;
	}

	public void setK(List<AttentionU> k)
	{
		K = k;
	}

	public List<AttentionU> getL()
	{
		return L;
	}

	public void setL(List<AttentionU> l)
	{
		L = l;
	}

	public List<AttentionU> getM()
	{
		return M;
	}

	public void setM(List<AttentionU> m)
	{
		M = m;
	}

	public List<AttentionU> getN()
	{
		return N;
	}

	public void setN(List<AttentionU> n)
	{
		N = n;
	}

	public List<AttentionU> getO()
	{
		return O;
	}

	public void setO(List<AttentionU> o)
	{
		O = o;
	}

	public List<AttentionU> getP()
	{
		return P;
	}

	public void setP(List<AttentionU> p)
	{
		P = p;
	}

	public List<AttentionU> getQ()
	{
		return Q;
	}

	public void setQ(List<AttentionU> q)
	{
		Q = q;
	}

	public List<AttentionU> getR()
	{
		return R;
	}

	public void setR(List<AttentionU> r)
	{
		R = r;
	}

	public List<AttentionU> getS()
	{
		return S;
	}

	public void setS(List<AttentionU> s)
	{
		S = s;
	}

	public List<AttentionU> getT()
	{
		return T;
	}

	public void setT(List<AttentionU> t)
	{
		T = t;
	}

	public List<AttentionU> getU()
	{
		return U;
	}

	public void setU(List<AttentionU> u)
	{
		U = u;
	}

	public List<AttentionU> getV()
	{
		return V;
	}

	public void setV(List<AttentionU> v)
	{
		V = v;
	}

	public List<AttentionU> getW()
	{
		return W;
	}

	public void setW(List<AttentionU> w)
	{
		W = w;
	}

	public List<AttentionU> getX()
	{
		return X;
	}

	public void setX(List<AttentionU> x)
	{
		X = x;
	}

	public List<AttentionU> getY()
	{
		return Y;
	}

	public void setY(List<AttentionU> y)
	{
		Y = y;
	}

	public List<AttentionU> getZ()
	{
		return Z;
	}

	public void setZ(List<AttentionU> z)
	{
		// Z is the last letter. Names outside A to Z can only go in "other", since there is no
		// other field.
		Z = z;
	}

	/**
	 * A static nested class, so it can be built and serialized without an AttentionBean instance.
	 * It has its own version id.
	 */
	public static class AttentionU implements Serializable
	{
		private static final long serialVersionUID = 3535333927750304125L;
		/**
		 * A primitive long, so an unset id reads as 0, not null.
		 */
		private long id;

		private String headImageUrl;

		private String nickName;

		private String remark;

		/**
		 * A boxed Short, so it can be null when absent. Compare it with equals or unbox after a
		 * null check.
		 */
		private Short followChannel;

		public Short getFollowChannel()
		{
			return followChannel;
		}

		public void setFollowChannel(Short followChannel)
		{
			this.followChannel = followChannel;
		}

		public long getId()
		{
			return id;
		}

		public void setId(long id)
		{
			this.id = id;
		}

		public String getNickName()
		{
			return nickName;
		}

		public void setNickName(String nickName)
		{
			this.nickName = nickName;
		}

		public String getRemark()
		{
			return remark;
		}

		public void setRemark(String remark)
		{
			this.remark = remark;
		}

		/**
		 * The URL is returned as stored. Nothing here checks it for null or format.
		 */
		public String getHeadImageUrl()
		{
			return headImageUrl;
		}

		public void setHeadImageUrl(String headImageUrl)
		{
			this.headImageUrl = headImageUrl;
		}
	}
}
