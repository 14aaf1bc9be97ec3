package com.ralbevex.cs.core.realtime;

/**
 * Provides interface for a basic data packager, outlining the basic things that are to be expected
 * from a packager instance.
 *
 * @param <D>
 */
public interface DataPackager<D extends DataStore> {

	/**
	 * Sets a serializer that will render the gathered resources.
	 *
	 * @param serializer the serializer to use
	 */
	void setSerializer(Serializer serializer);

	/**
	 * Sets a datastore instance to which this packager will write data to.
	 * @param datastore the datastore to use
	 */
	void setDataStore(D datastore);

	Serializer getSerializer();

	D getDataStore();

	/**
	 * Consumes groups as DataGatherer.execute returns them. The gatherer's output is documented as
	 * directly passable here.
	 */
	void execute(ResourceGroupCollection groups) throws DataException;
}
