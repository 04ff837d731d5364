/*
 * Runs one round trip through the driver, connecting to the first argument's URL or to a built-in
 * local default. It then rebuilds a two-column table, reuses one prepared insert for both rows and
 * prints them in ID order as "1 Lisbon" and "2 Oslo".
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/** Connects, creates a table, inserts two rows with a prepared statement, queries and prints them. */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		String url = args.length > 0 ? args[0] : "jdbc:melvatra://127.0.0.1:2551;user=demo;password=demo;workspace=Navigator";
		try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement())
		{
			// Dropping first lets reruns start from an empty table, so the primary key IDs 1 and 2
			// never collide.
			s.executeUpdate("DROP TABLE IF EXISTS EXAMPLE_CITIES");
			s.executeUpdate("CREATE TABLE EXAMPLE_CITIES (ID INTEGER PRIMARY KEY, NAME VARCHAR(40))");
			try (PreparedStatement ps = c.prepareStatement("INSERT INTO EXAMPLE_CITIES VALUES (?, ?)"))
			{
				String[] names = { "Lisbon", "Oslo" };
				for (int i = 0; i < names.length; i++)
				{
					ps.setInt(1, i + 1);
					ps.setString(2, names[i]);
					ps.executeUpdate();
				}
			}
			try (ResultSet rs = s.executeQuery("SELECT ID, NAME FROM EXAMPLE_CITIES ORDER BY ID"))
			{
				while (rs.next())
					System.out.println(rs.getInt(1) + " " + rs.getString(2));
			}
		}
	}
}
