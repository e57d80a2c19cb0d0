/**
 * Holds an EbusMain reference and a data client that stays null until assigned.
 */
public class EbusStaticEbus
{

public EbusMain ebusmain;

public EbusStaticEbus(EbusMain ebusmain)
{
this.ebusmain = ebusmain;
}
public EbusIDataClient data_client = null;
}
