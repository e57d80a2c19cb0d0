import java.awt.Color;
import java.io.Serializable;

public class EbusSonstiges implements Serializable
{
public int typ;
public int syncKey;		//Synchronisationsschlüssel
public int handle;		//Handle
public double d1 = 0d;
public double d2 = 0d;
public double d3 = 0d;
public double d4 = 0d;
public String str = "";
public Color col1 = null;
public Color col2 = null;
public int int1 = 0;
public int int2 = 0;
public int int3 = 0;
public int int4 = 0;
public int int5 = 0;
public int int6 = 0;
public int int7 = 0;
public byte[] bytes = null;
public EbusSonstiges(Ebus ebus,String s)
{
String sep = Character.toString('\u0002');
typ = ebus.__atoi(EbusStatic.substr(s,sep,2));
syncKey = ebus.__atoi(EbusStatic.substr(s,sep,3));
handle = ebus.__atoi(EbusStatic.substr(s,sep,4));
d1 = ebus.__atod(EbusStatic.substr(s,sep,5));
d2 = ebus.__atod(EbusStatic.substr(s,sep,6));
d3 = ebus.__atod(EbusStatic.substr(s,sep,7));
d4 = ebus.__atod(EbusStatic.substr(s,sep,8));
int1 = ebus.__atoi(EbusStatic.substr(s,sep,9));
int2 = ebus.__atoi(EbusStatic.substr(s,sep,10));
int3 = ebus.__atoi(EbusStatic.substr(s,sep,11));
int4 = ebus.__atoi(EbusStatic.substr(s,sep,12));
int5 = ebus.__atoi(EbusStatic.substr(s,sep,13));
int6 = ebus.__atoi(EbusStatic.substr(s,sep,14));
int7 = ebus.__atoi(EbusStatic.substr(s,sep,15));
str = EbusStatic.substr(s,sep,16);
}
public EbusSonstiges(int synckey,int handle)
	{
	typ = 1;
	syncKey = synckey;
	this.handle = handle;
	}
public EbusSonstiges(int synckey,double d1,double d2,int handle,int drag)
	{
	typ = 2;
	syncKey = synckey;
	this.d1 = d1;
	this.d2 = d2;
	this.handle = handle;
	this.int1 = drag;
	}

public EbusSonstiges(int synckey,int x1,int y1,int x2,int y2)
	{
	typ = 3;
	syncKey = synckey;
	this.int1 = x1;
	this.int2 = y1;
	this.int3 = x2;
	this.int4 = y2;
	}
public EbusSonstiges(int synckey,String desc,int type,int width,double justy,int hohe,Color fg,Color bg,int mindwith,int maxdwith,int numrows,int handle)
	{
	typ = 4;
	syncKey = synckey;
	str = desc;
	int1 = type;
	int2 = width;
	d1 = justy;
	int3 = hohe;
	col1 = fg;
	col2 = bg;
	int4 = mindwith;
	int5 = maxdwith;
	int6 = numrows;
	this.handle = handle;
	}
public EbusSonstiges(int synckey,double upperLat,double leftLon,double lowerLat,double rightLon,int imgtyp,int x,int y,int imgid,int handle)
	{
	typ = 5;
	syncKey = synckey;
	d1 = upperLat;
	d2 = leftLon;
	d3 = lowerLat;
	d4 = rightLon;
	int1 = imgtyp;
	int2 = x;
	int3 = y;
	int4  = imgid;
	this.handle = handle;
	}
public EbusSonstiges(int synckey,double upperLat,double leftLon,double lowerLat,double rightLon,int imgtyp,int x,int y,int imgid,int handle,int leermarker)
	{
	typ = 6;
	syncKey = synckey;
	d1 = upperLat;
	d2 = leftLon;
	d3 = lowerLat;
	d4 = rightLon;
	int1 = imgtyp;
	int2 = x;
	int3 = y;
	int4  = imgid;
	this.handle = handle;
	}
public EbusSonstiges(int synckey,double lat,double lon,double latsize,double lonsize,int ecken,int stir,int gruppe,int handle)
	{
	typ = 7;
	syncKey = synckey;
	d1 = lat;
	d2 = lon;
	d3 = latsize;
	d4 = lonsize;
	int1 = ecken;
	int2 = stir;
	int3 = gruppe;
	this.handle = handle;
	}
public EbusSonstiges(int synckey,double lat,double lon,double latsize,double lonsize,int nzeich,int nmark,int nroad,int ntext,int imgid1,int imgid2,int imgid3,int handle)
	{
	typ = 8;
	syncKey = synckey;
	d1 = lat;
	d2 = lon;
	d3 = latsize;
	d4 = lonsize;
	int1 = nzeich;
	int2 = nmark;
	int3 = nroad;
	int4 = ntext;
	int5 = imgid1;
	int6 = imgid2;
	int7 = imgid3;
	this.handle = handle;
	}
public EbusSonstiges(int synckey,int x,int y)
	{
	typ = 9;
	this.syncKey = synckey;
	this.int1 = x;
	this.int2 = y;
	}

public EbusSonstiges(int id)
	{
	typ = 10;
	int1 = id;
	}
public EbusSonstiges(int synckey,int tabletyp,int satype,int handle)
	{
	typ = 11;
	syncKey = synckey;
	this.handle = handle;
	this.int1 = tabletyp;
	this.int2 = satype;
	}
public EbusSonstiges(int diffZoom,String s,int tabletyp)
	{
	typ = 12;
	this.str = s;
	this.int1 = tabletyp;
	this.int2 = diffZoom;
	}
public EbusSonstiges(String empty,int x,int y,int sys)
	{
	typ = 13;
	int1 = x;
	int2 = y;
	int3 = sys;
	}
public EbusSonstiges(String empty,int x1,int y1,int x2,int y2)
	{
	typ = 14;
	int1 = x1;
	int2 = y1;
	int3 = x2;
	int4 = y2;
	}
public EbusSonstiges(int synckey,String s,int xoffset,int yoffset,int plushigh,int rgb,int nicesel,int handle)
	{
	typ = 16;
	syncKey = synckey;
	str = s;
	int1 = xoffset;
	int2 = yoffset;
	int3 = plushigh;
	int4 = rgb;
	int5 = nicesel;
	this.handle = handle;
	}
public String getString()
	{
	String sep = Character.toString('\u0002');
	return("7"+sep+typ+ sep+	syncKey+ sep+ handle+ sep+	d1+ sep+	d2+ sep+	d3+ sep+ d4+ sep+															int1	+ sep+	int2	+ sep+ int3	+ sep+	int4	+ sep+ int5	+ sep+	int6+ sep+	int7+ sep+ str);
	}
}
