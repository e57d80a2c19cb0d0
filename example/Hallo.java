/**
* Beispiel: ein kurzes Hauptprogramm. Es oeffnet das Hauptfenster (das macht der Start),
* wartet zwei Sekunden und endet.
*/
public class Hallo extends EbusMain
{
	public int subbegin() throws Exception
	{
		__sleep(2000);
		return 1;
	}
}
