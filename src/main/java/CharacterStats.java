/*
 * Builds the display data for one equipment entry. The constructor loads row index of the /zb_data
 * resource into rawStats through loadData. It then copies slots 1 to 8 into named fields and joins
 * the name, each positive stat and the upgrade requirement into description. rawStats is only used
 * during construction and is dropped afterwards.
 */
import java.io.DataInputStream;

/**
 *	用来显示装备的信息
 */
public final class CharacterStats
{		
	private String nameText  = "";  //从文本 zb_name 里面读出来的名称 
	private int[]  rawStats = new int[8+1];	//从原始数据表中读出的各属性数据，实际上只有d[1]-d[8]有用		

	//各种需要显示的武器属性值	
	String name = null;
	int level = 0;
	int attack = 0;
	int defense = 0;
	int life = 0;
	int qi = 0;
	int crit = 0;
	int flash = 0;
	int goldCost = 0;
	
	int dataIndex = 0;
	
	String description = "";
    /**
     * 从zb_data文件里面取得装备的信息
     * @param index：装备:ID
     */
	CharacterStats(int index)
	{
		dataIndex = index;

		name = null;
		description = "";		//由名称、各参数说明、升级费用连接而成
		level = 0;
		attack = 0;
		defense = 0;
		life = 0;
		qi = 0;
		crit = 0;
		flash = 0;
		goldCost = 0;
		
		// A negative index skips loading, so name is the empty nameText and every stat stays 0.
		if( index>=0 )
		  loadData("/zb_data", index);
        
		name = nameText;
		level 	 = rawStats[1];
		attack 	 = rawStats[2];
		defense	 = rawStats[3];
		life  	 = rawStats[4];
		qi 	 	 = rawStats[5];
		crit 	 = rawStats[6];
		flash 	 = rawStats[7];
		goldCost = rawStats[8];
		
		rawStats = null;
		
		description = "";
		//连接各种属性的值
		description += name+"：";
		if( attack>0   ) description += "攻"+"+"+attack  +"，";
		if( defense>0  ) description += "防"+"+"+defense +"，";
		if( life>0 ) description += "命"+ "+"+life +"，";
		if( qi>0 ) description += "气"+"+"+qi +"，";
		if( crit >0  ) description += "暴"+"+"+crit  +"，";
		if( flash>0 ) description += "闪"+"+"+flash +"，";
		
		// A level of 100 or above counts as the top level and shows no upgrade cost.
		if( level<100 )
			description += "升级需要人物"+level+"级，"+goldCost+"金钱。";
		else
		  	description += "达到最高级。";
	}
	/**
	 * 根据装备的ID从对应的文件中取出装备的信息
	 * @param fname: 文件名
	 * @param index:装备的ID
	 */
	private void loadData(String fname, int index)//此处的index既是参数又是索引
	{	
		try
		{
			byte[] header = new byte[2];  // 由文件:fname 取得的数据；index 是数据的索引

			//打开数据文件
			DataInputStream input = new DataInputStream(getClass().getResourceAsStream(fname));
			int stat = 0;
            nameText = Localizer.getText("zb_name", index);//取得名称
            
            input.readFully(header);//取得数据的行数和列数
			// Header bytes are signed, so rows and columns each go up to 127; each row holds
			// columns two-byte values.
			int rows = header[0];
			int columns = header[1];
			byte[][] table = new byte[rows][columns<<1];//二维的数组存放文件里面的每一项

			for( int i=0; i<table.length; ++i )
			  input.readFully( table[i] );//读取二维的数组

			int[] row = new int[table[index].length];//二维数组的一维数组
			for( int i=0; i<row.length; ++i )//数组的长度
			  row[i] = table[index][i];//读取每一项

			for( int i=0; i<row.length; ++i )
			{
			  // Each even byte starts a value as byte<<7 and the odd byte after it is added, so
			  // bytes 1 and 5 give 133; bytes are read as signed. The first pair fills slot 0,
			  // which the constructor never reads.
			  if( i%2==0 ) rawStats[stat] = row[i]<<7;//取得相应的值
              
			  if( i%2==1 ) rawStats[stat++] += row[i];
			}
				
			input.close();
		}
		catch( Exception err )
		{
			err.printStackTrace();
		}
	}
}
